#!/bin/bash
# Writes the test geodatabase $1 from the text files beside this script.
set -e
here=$(dirname "$0")
rm -rf "$1"
ogr2ogr -f OpenFileGDB "$1" "$here/cities.csv" -nln Cities -nlt POINT -lco GEOMETRY_NAME=SHAPE -oo EMPTY_STRING_AS_NULL=YES -a_srs EPSG:4326 -oo GEOM_POSSIBLE_NAMES=WKT -oo KEEP_GEOM_COLUMNS=NO
ogr2ogr -update -f OpenFileGDB "$1" "$here/inspections.csv" -nln Inspections -oo EMPTY_STRING_AS_NULL=YES \
	-lco COLUMN_TYPES=CODE=esriFieldTypeSmallInteger,SCORE=esriFieldTypeSingle,G=esriFieldTypeGUID,GID=esriFieldTypeGlobalID,X=esriFieldTypeXML \
	-lco "DOCUMENTATION=<metadata><idinfo>Inspections</idinfo></metadata>"
ogr2ogr -update -f OpenFileGDB "$1" "$here/roads.csv" -nln Roads -nlt LINESTRING -a_srs EPSG:4326 -oo GEOM_POSSIBLE_NAMES=WKT -oo KEEP_GEOM_COLUMNS=NO \
	-lco FEATURE_DATASET=Transport
# A deleted row leaves free space in the Roads file for rebuildIndex to compact.
ogrinfo -q "$1" -dialect SQLite -sql "DELETE FROM Roads WHERE NAME = 'Old'"
