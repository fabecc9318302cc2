// Stand-in for the host library, ESRI's File Geodatabase API: see FileGDBAPI.h. The reading is done
// by GDAL's OpenFileGDB driver; the catalog comes from the system tables GDB_Items, GDB_ItemTypes
// and GDB_SystemCatalog, and a table's field types from its definition XML.
#include "FileGDBAPI.h"

#include <algorithm>
#include <codecvt>
#include <cstdio>
#include <cstring>
#include <fstream>
#include <functional>
#include <locale>
#include <mutex>

#include <cpl_conv.h>
#include <cpl_error.h>
#include <cpl_minixml.h>
#include <cpl_string.h>
#include <gdal.h>
#include <ogr_api.h>

namespace fgdb
{
	struct Dataset
	{
		GDALDatasetH handle;
		std::string folder;
		~Dataset() { GDALClose(handle); }
	};

	struct TableData
	{
		std::shared_ptr<Dataset> dataset;
		OGRLayerH layer;
		std::string name, definition, documentation;
		std::shared_ptr<const Fields> fields;
	};

	static const char* const TYPE_NAMES[] = { "SmallInteger", "Integer", "Single", "Double", "String", "Date", "OID",
		"Geometry", "Blob", "Raster", "GUID", "GlobalID", "XML" };

	// Calls visit for each row of a layer until it returns false.
	static void ForEachFeature(OGRLayerH layer, const std::function<bool(OGRFeatureH)>& visit)
	{
		OGR_L_ResetReading(layer);
		bool more = true;
		for(OGRFeatureH feature; more && (feature = OGR_L_GetNextFeature(layer)) != nullptr; OGR_F_Destroy(feature))
			more = visit(feature);
	}

	static std::string Value(OGRFeatureH feature, const char* field)
	{
		const int index = OGR_F_GetFieldIndex(feature, field);
		return index >= 0 && OGR_F_IsFieldSetAndNotNull(feature, index) ? OGR_F_GetFieldAsString(feature, index) : "";
	}

	static std::string ParentPath(const std::string& path)
	{
		const size_t last = path.rfind('\\');
		return last == std::string::npos ? "" : last == 0 ? "\\" : path.substr(0, last);
	}

	// The fields listed under GPFieldInfoExs in a table's definition XML.
	static Fields ParseFields(const std::string& definition)
	{
		Fields fields;
		CPLXMLNode* root = CPLParseXMLString(definition.c_str());
		const CPLXMLNode* list = root == nullptr ? nullptr : CPLSearchXMLNode(root, "=GPFieldInfoExs");
		for(const CPLXMLNode* node = list == nullptr ? nullptr : list->psChild; node != nullptr; node = node->psNext)
		{
			if(node->eType != CXT_Element || !EQUAL(node->pszValue, "GPFieldInfoEx"))
				continue;
			const std::string type = CPLGetXMLValue(node, "FieldType", "");
			Field field = { CPLGetXMLValue(node, "Name", ""), String, atoi(CPLGetXMLValue(node, "Length", "0")),
				EQUAL(CPLGetXMLValue(node, "IsNullable", "true"), "true") };
			for(int i = SmallInteger; i <= XML; i++)
				if(type == std::string("esriFieldType") + TYPE_NAMES[i])
					field.type = static_cast<FieldType>(i);
			fields.push_back(field);
		}
		CPLDestroyXMLNode(root);
		return fields;
	}

	Result OpenGeodatabase(const std::string& path, Geodatabase*& geodatabase)
	{
		static std::once_flag registered;
		std::call_once(registered, []() { GDALAllRegister(); CPLSetErrorHandler(CPLQuietErrorHandler); });
		const char* const drivers[] = { "OpenFileGDB", nullptr };
		const char* const options[] = { "LIST_ALL_TABLES=YES", nullptr };
		GDALDatasetH handle = GDALOpenEx(path.c_str(), GDAL_OF_VECTOR | GDAL_OF_UPDATE, drivers, options, nullptr);
		if(handle == nullptr)
			return FILE_NOT_FOUND;
		geodatabase = new Geodatabase(std::shared_ptr<Dataset>(new Dataset{ handle, path }));
		return OK;
	}

	Geodatabase::Geodatabase(std::shared_ptr<Dataset> dataset) : m_dataset(dataset) {}

	Result Geodatabase::GetChildren(const std::string& parentPath, const std::string& typeName, std::vector<std::string>& paths) const
	{
		OGRLayerH types = GDALDatasetGetLayerByName(m_dataset->handle, "GDB_ItemTypes");
		OGRLayerH items = GDALDatasetGetLayerByName(m_dataset->handle, "GDB_Items");
		if(types == nullptr || items == nullptr)
			return FAILED;
		std::string uuid;
		ForEachFeature(types, [&](OGRFeatureH type) {
			if(EQUAL(Value(type, "Name").c_str(), typeName.c_str()))
				uuid = Value(type, "UUID");
			return uuid.empty();
		});
		ForEachFeature(items, [&](OGRFeatureH item) {
			const std::string path = Value(item, "Path");
			if(!uuid.empty() && EQUAL(Value(item, "Type").c_str(), uuid.c_str()) && EQUAL(ParentPath(path).c_str(), parentPath.c_str()))
				paths.push_back(path);
			return true;
		});
		return OK;
	}

	Result Geodatabase::OpenTable(const std::string& path, Table*& table)
	{
		OGRLayerH items = GDALDatasetGetLayerByName(m_dataset->handle, "GDB_Items");
		if(items == nullptr)
			return FAILED;
		std::shared_ptr<TableData> data;
		ForEachFeature(items, [&](OGRFeatureH item) {
			if(EQUAL(Value(item, "Path").c_str(), path.c_str()))
				data.reset(new TableData{ m_dataset, nullptr, Value(item, "Name"), Value(item, "Definition"),
					Value(item, "Documentation"), nullptr });
			return !data;
		});
		if(!data || (data->layer = GDALDatasetGetLayerByName(m_dataset->handle, data->name.c_str())) == nullptr)
			return TABLE_NOT_FOUND;
		data->fields = std::make_shared<const Fields>(ParseFields(data->definition));
		table = new Table(data);
		return OK;
	}

	Table::Table(std::shared_ptr<TableData> data) : m_data(data) {}

	Result Table::GetDefinition(std::string& xml) const
	{
		xml = m_data->definition;
		return OK;
	}

	Result Table::GetDocumentation(std::string& xml) const
	{
		xml = m_data->documentation;
		return OK;
	}

	Result Table::GetExtent(double& minX, double& minY, double& maxX, double& maxY) const
	{
		OGREnvelope envelope;
		if(OGR_L_GetExtent(m_data->layer, &envelope, TRUE) != OGRERR_NONE)
			return FAILED;
		minX = envelope.MinX, minY = envelope.MinY, maxX = envelope.MaxX, maxY = envelope.MaxY;
		return OK;
	}

	Result Table::GetRowCount(int32_t& count) const
	{
		count = static_cast<int32_t>(OGR_L_GetFeatureCount(m_data->layer, TRUE));
		return OK;
	}

	// The table's indexes are listed in a%08x.gdbindexes, numbered by its row in GDB_SystemCatalog:
	// int32 count, then each index's UTF-16LE name and expression (the field), both after an int32
	// length, with fields of 2, 4, 2 and 4 bytes between them and 2 bytes after.
	Result Table::GetIndexedColumns(std::vector<std::string>& columns) const
	{
		OGRLayerH catalog = GDALDatasetGetLayerByName(m_data->dataset->handle, "GDB_SystemCatalog");
		if(catalog == nullptr)
			return FAILED;
		GIntBig number = -1;
		ForEachFeature(catalog, [&](OGRFeatureH row) {
			if(EQUAL(Value(row, "Name").c_str(), m_data->name.c_str()))
				number = OGR_F_GetFID(row);
			return number < 0;
		});
		char file[32];
		snprintf(file, sizeof(file), "a%08llx.gdbindexes", static_cast<unsigned long long>(number));
		std::ifstream in(m_data->dataset->folder + "/" + file, std::ios::binary);
		if(number < 0 || !in)
			return FAILED;
		std::wstring_convert<std::codecvt_utf8_utf16<char16_t>, char16_t> utf8("?");
		auto readText = [&]() {
			int32_t length = 0;
			in.read(reinterpret_cast<char*>(&length), 4);
			std::u16string text(length > 0 && length < 65536 ? length : 0, u'\0');
			in.read(reinterpret_cast<char*>(&text[0]), text.size() * 2);
			return utf8.to_bytes(text);
		};
		int32_t count = 0;
		in.read(reinterpret_cast<char*>(&count), 4);
		for(int32_t i = 0; i < count && in; i++)
		{
			readText();
			in.ignore(2 + 4 + 2 + 4);
			const std::string expression = readText();
			in.ignore(2);
			if(in)
				columns.push_back(expression);
		}
		return columns.size() == static_cast<size_t>(count) ? OK : FAILED;
	}

	Result Table::RebuildIndex()
	{
		CPLErrorReset();
		const std::string sql = "REPACK " + m_data->name;
		OGRLayerH result = GDALDatasetExecuteSQL(m_data->dataset->handle, sql.c_str(), nullptr, nullptr);
		if(result != nullptr)
			GDALDatasetReleaseResultSet(m_data->dataset->handle, result);
		return CPLGetLastErrorType() >= CE_Failure ? FAILED : OK;
	}

	// The rows are found at once, so that several row sets of one table can be read side by side.
	Result Table::Search(const std::string& fields, const std::string& where, const double* envelope, RowSet*& rows)
	{
		std::shared_ptr<Fields> selected = std::make_shared<Fields>();
		if(fields == "*")
			*selected = *m_data->fields;
		else
		{
			char** names = CSLTokenizeString2(fields.c_str(), ",", CSLT_STRIPLEADSPACES | CSLT_STRIPENDSPACES | CSLT_ALLOWEMPTYTOKENS);
			for(int i = 0; names != nullptr && names[i] != nullptr; i++)
			{
				const auto field = std::find_if(m_data->fields->begin(), m_data->fields->end(),
					[&](const Field& candidate) { return EQUAL(candidate.name.c_str(), names[i]); });
				if(field == m_data->fields->end())
				{
					CSLDestroy(names);
					return FIELD_NOT_FOUND;
				}
				selected->push_back(*field);
			}
			CSLDestroy(names);
		}

		OGRLayerH layer = m_data->layer;
		if(OGR_L_SetAttributeFilter(layer, where.empty() ? nullptr : where.c_str()) != OGRERR_NONE)
			return INVALID_SQL;
		if(envelope != nullptr)
			OGR_L_SetSpatialFilterRect(layer, envelope[0], envelope[1], envelope[2], envelope[3]);
		std::vector<int64_t> ids;
		ForEachFeature(layer, [&](OGRFeatureH feature) {
			ids.push_back(OGR_F_GetFID(feature));
			return true;
		});
		OGR_L_SetAttributeFilter(layer, nullptr);
		OGR_L_SetSpatialFilter(layer, nullptr);
		rows = new RowSet(m_data, selected, std::move(ids));
		return OK;
	}

	RowSet::RowSet(std::shared_ptr<TableData> table, std::shared_ptr<const Fields> fields, std::vector<int64_t> ids)
		: m_table(table), m_fields(fields), m_ids(std::move(ids)), m_next(0) {}

	const Fields& RowSet::GetFields() const
	{
		return *m_fields;
	}

	Result RowSet::Next(Row*& row)
	{
		while(m_next < m_ids.size())
		{
			OGRFeatureH feature = OGR_L_GetFeature(m_table->layer, m_ids[m_next++]);
			if(feature != nullptr)
			{
				row = new Row(m_table, m_fields, feature);
				return OK;
			}
		}
		return NO_MORE_ROWS;
	}

	Row::Row(std::shared_ptr<TableData> table, std::shared_ptr<const Fields> fields, void* feature)
		: m_table(table), m_fields(fields), m_feature(feature) {}

	Row::~Row()
	{
		OGR_F_Destroy(static_cast<OGRFeatureH>(m_feature));
	}

	int Row::FeatureIndex(int index) const
	{
		return OGR_F_GetFieldIndex(static_cast<OGRFeatureH>(m_feature), m_fields->at(index).name.c_str());
	}

	bool Row::IsNull(int index) const
	{
		OGRFeatureH feature = static_cast<OGRFeatureH>(m_feature);
		switch(m_fields->at(index).type)
		{
			case OID:
				return false;
			case Geometry:
				return OGR_F_GetGeometryRef(feature) == nullptr;
			default:
				const int field = FeatureIndex(index);
				return field < 0 || !OGR_F_IsFieldSetAndNotNull(feature, field);
		}
	}

	Result Row::GetInteger(int index, int32_t& value) const
	{
		OGRFeatureH feature = static_cast<OGRFeatureH>(m_feature);
		const int field = FeatureIndex(index);
		if(m_fields->at(index).type == OID)
			value = static_cast<int32_t>(OGR_F_GetFID(feature));
		else if(field < 0)
			return FIELD_NOT_FOUND;
		else
			value = OGR_F_GetFieldAsInteger(feature, field);
		return OK;
	}

	Result Row::GetDouble(int index, double& value) const
	{
		const int field = FeatureIndex(index);
		if(field < 0)
			return FIELD_NOT_FOUND;
		value = OGR_F_GetFieldAsDouble(static_cast<OGRFeatureH>(m_feature), field);
		return OK;
	}

	Result Row::GetString(int index, std::string& value) const
	{
		const int field = FeatureIndex(index);
		if(field < 0)
			return FIELD_NOT_FOUND;
		value = OGR_F_GetFieldAsString(static_cast<OGRFeatureH>(m_feature), field);
		return OK;
	}

	Result Row::GetDate(int index, std::tm& value) const
	{
		int year, month, day, hour, minute, zone;
		float second;
		const int field = FeatureIndex(index);
		if(field < 0 || !OGR_F_GetFieldAsDateTimeEx(static_cast<OGRFeatureH>(m_feature), field,
			&year, &month, &day, &hour, &minute, &second, &zone))
			return FIELD_NOT_FOUND;
		value = std::tm();
		value.tm_year = year - 1900, value.tm_mon = month - 1, value.tm_mday = day;
		value.tm_hour = hour, value.tm_min = minute, value.tm_sec = static_cast<int>(second);
		return OK;
	}

	Result Row::GetGlobalID(std::string& value) const
	{
		for(const Field& field : *m_table->fields)
			if(field.type == GlobalID)
				return (value = Value(static_cast<OGRFeatureH>(m_feature), field.name.c_str())), OK;
		return FIELD_NOT_FOUND;
	}

	Result Row::GetGeometry(std::vector<uint8_t>& wkb) const
	{
		OGRGeometryH geometry = OGR_F_GetGeometryRef(static_cast<OGRFeatureH>(m_feature));
		if(geometry == nullptr)
			return FAILED;
		wkb.resize(OGR_G_WkbSize(geometry));
		return OGR_G_ExportToIsoWkb(geometry, wkbNDR, wkb.data()) == OGRERR_NONE ? OK : FAILED;
	}
}
