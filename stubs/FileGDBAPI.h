// Stand-in for the host library, ESRI's File Geodatabase API (libFileGDBAPI), which can't be had
// here. It offers only what FileGDBJNI calls, designed from those calls, and hands the reading on
// to GDAL's OpenFileGDB driver. Geometries are given as ISO WKB.
#pragma once

#include <cstdint>
#include <ctime>
#include <memory>
#include <string>
#include <vector>

namespace fgdb
{
	// HRESULTs: OK, a positive note, or a negative error code.
	typedef int32_t Result;
	const Result OK = 0;
	const Result NO_MORE_ROWS = 1;
	const Result FAILED = (Result)0x80004005;
	const Result FILE_NOT_FOUND = (Result)0x80070002;
	const Result TABLE_NOT_FOUND = (Result)0x80040351;
	const Result FIELD_NOT_FOUND = (Result)0x80040653;
	const Result INVALID_SQL = (Result)0x80040207;

	// In the order of their numbers 0-12.
	enum FieldType { SmallInteger, Integer, Single, Double, String, Date, OID, Geometry, Blob, Raster, GUID, GlobalID, XML };

	struct Field
	{
		std::string name;
		FieldType type;
		int length;
		bool nullable;
	};

	struct TableData;
	typedef std::vector<Field> Fields;

	// One row of a search; it keeps its table readable while it lives.
	class Row
	{
	public:
		Row(std::shared_ptr<TableData> table, std::shared_ptr<const Fields> fields, void* feature);
		~Row();
		bool IsNull(int index) const;
		Result GetInteger(int index, int32_t& value) const;
		Result GetDouble(int index, double& value) const;
		Result GetString(int index, std::string& value) const;
		Result GetDate(int index, std::tm& value) const;
		Result GetGlobalID(std::string& value) const;
		Result GetGeometry(std::vector<uint8_t>& wkb) const;

	private:
		int FeatureIndex(int index) const;
		std::shared_ptr<TableData> m_table;
		std::shared_ptr<const Fields> m_fields;
		void* m_feature;
	};

	class RowSet
	{
	public:
		RowSet(std::shared_ptr<TableData> table, std::shared_ptr<const Fields> fields, std::vector<int64_t> ids);
		const Fields& GetFields() const;
		Result Next(Row*& row);

	private:
		std::shared_ptr<TableData> m_table;
		std::shared_ptr<const Fields> m_fields;
		std::vector<int64_t> m_ids;
		size_t m_next;
	};

	class Table
	{
	public:
		explicit Table(std::shared_ptr<TableData> data);
		Result GetDefinition(std::string& xml) const;
		Result GetDocumentation(std::string& xml) const;
		Result GetExtent(double& minX, double& minY, double& maxX, double& maxY) const;
		Result GetRowCount(int32_t& count) const;
		Result GetIndexedColumns(std::vector<std::string>& columns) const;
		Result RebuildIndex();
		// fields is "*" or a comma-separated list; envelope is null or minX, minY, maxX, maxY.
		Result Search(const std::string& fields, const std::string& where, const double* envelope, RowSet*& rows);

	private:
		std::shared_ptr<TableData> m_data;
	};

	struct Dataset;

	// Closing it leaves its open tables and row sets readable until they are closed too.
	class Geodatabase
	{
	public:
		explicit Geodatabase(std::shared_ptr<Dataset> dataset);
		// Catalog paths of the children of parentPath whose item type is typeName.
		Result GetChildren(const std::string& parentPath, const std::string& typeName, std::vector<std::string>& paths) const;
		Result OpenTable(const std::string& path, Table*& table);

	private:
		std::shared_ptr<Dataset> m_dataset;
	};

	Result OpenGeodatabase(const std::string& path, Geodatabase*& geodatabase);
}
