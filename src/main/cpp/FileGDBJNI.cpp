// FileGDBJNI: the native side of the classes in internal/jni. Handles are pointers to host
// objects; a negative value is a host error code (an HRESULT), which the Java side throws as
// FGDBRuntimeException.
#include <codecvt>
#include <cstdio>
#include <locale>

#include "FileGDBAPI.h"
#include "com_zalberio_midev_dp_geodatabase_internal_jni_FieldInfo.h"
#include "com_zalberio_midev_dp_geodatabase_internal_jni_FileGDBAPI.h"
#include "com_zalberio_midev_dp_geodatabase_internal_jni_Geodatabase.h"
#include "com_zalberio_midev_dp_geodatabase_internal_jni_Row.h"
#include "com_zalberio_midev_dp_geodatabase_internal_jni_RowSet.h"
#include "com_zalberio_midev_dp_geodatabase_internal_jni_Table.h"

#define JNI_METHOD(type, cls, name) extern "C" JNIEXPORT type JNICALL Java_com_zalberio_midev_dp_geodatabase_internal_jni_##cls##_##name

using namespace fgdb;

template<typename T> static T* Object(jlong handle)
{
	return reinterpret_cast<T*>(handle);
}

template<typename T> static jlong Handle(Result result, T* const& object)
{
	return result == OK ? reinterpret_cast<jlong>(object) : result < 0 ? static_cast<jlong>(result) : -1;
}

static std::wstring_convert<std::codecvt_utf8_utf16<char16_t>, char16_t> UTF8("?", u"?");

static std::string ToUtf8(JNIEnv* env, jstring text)
{
	if(text == nullptr)
		return "";
	const jchar* chars = env->GetStringChars(text, nullptr);
	const std::u16string utf16(reinterpret_cast<const char16_t*>(chars), env->GetStringLength(text));
	env->ReleaseStringChars(text, chars);
	return UTF8.to_bytes(utf16);
}

static jstring ToJava(JNIEnv* env, Result result, const std::string& text)
{
	if(result != OK)
		return nullptr;
	const std::u16string utf16 = UTF8.from_bytes(text);
	return env->NewString(reinterpret_cast<const jchar*>(utf16.data()), static_cast<jsize>(utf16.size()));
}

static int32_t IntegerValue(jlong row, jint index)
{
	int32_t value = 0;
	Object<Row>(row)->GetInteger(index, value);
	return value;
}

static double DoubleValue(jlong row, jint index)
{
	double value = 0;
	Object<Row>(row)->GetDouble(index, value);
	return value;
}

static jstring StringValue(JNIEnv* env, jlong row, jint index)
{
	std::string value;
	return ToJava(env, Object<Row>(row)->GetString(index, value), value);
}

static std::string Join(const std::vector<std::string>& parts)
{
	std::string joined;
	for(const std::string& part : parts)
		joined += (joined.empty() ? "" : ",") + part;
	return joined;
}

JNI_METHOD(jlong, FileGDBAPI, openFileGeodatabase)(JNIEnv* env, jclass, jstring path)
{
	Geodatabase* geodatabase = nullptr;
	return Handle(OpenGeodatabase(ToUtf8(env, path), geodatabase), geodatabase);
}

JNI_METHOD(void, FileGDBAPI, closeFileGeodatabase)(JNIEnv*, jclass, jlong geodatabase)
{
	delete Object<Geodatabase>(geodatabase);
}

JNI_METHOD(jlong, Geodatabase, openTable)(JNIEnv* env, jobject, jlong geodatabase, jstring path)
{
	Table* table = nullptr;
	return Handle(Object<Geodatabase>(geodatabase)->OpenTable(ToUtf8(env, path), table), table);
}

JNI_METHOD(void, Geodatabase, closeTable)(JNIEnv*, jobject, jlong table)
{
	delete Object<Table>(table);
}

JNI_METHOD(jstring, Geodatabase, listTables)(JNIEnv* env, jobject, jlong geodatabase, jstring path, jstring type)
{
	std::vector<std::string> paths;
	const Result result = Object<Geodatabase>(geodatabase)->GetChildren(ToUtf8(env, path), ToUtf8(env, type), paths);
	return ToJava(env, result, Join(paths));
}

JNI_METHOD(jstring, Table, getDefinition)(JNIEnv* env, jobject, jlong table)
{
	std::string xml;
	return ToJava(env, Object<Table>(table)->GetDefinition(xml), xml);
}

JNI_METHOD(jstring, Table, getDocumentation)(JNIEnv* env, jobject, jlong table)
{
	std::string xml;
	return ToJava(env, Object<Table>(table)->GetDocumentation(xml), xml);
}

JNI_METHOD(jstring, Table, getExtent)(JNIEnv* env, jobject, jlong table)
{
	double minX, minY, maxX, maxY;
	char text[128];
	const Result result = Object<Table>(table)->GetExtent(minX, minY, maxX, maxY);
	snprintf(text, sizeof(text), "%.17g,%.17g,%.17g,%.17g", minX, minY, maxX, maxY);
	return ToJava(env, result, text);
}

JNI_METHOD(jint, Table, getRowCount)(JNIEnv*, jobject, jlong table)
{
	int32_t count = 0;
	Object<Table>(table)->GetRowCount(count);
	return count;
}

JNI_METHOD(jstring, Table, getIndexedColumns)(JNIEnv* env, jobject, jlong table)
{
	std::vector<std::string> columns;
	const Result result = Object<Table>(table)->GetIndexedColumns(columns);
	return ToJava(env, columns.empty() ? FAILED : result, Join(columns));
}

JNI_METHOD(void, Table, rebuildIndex)(JNIEnv*, jobject, jlong table)
{
	Object<Table>(table)->RebuildIndex();
}

JNI_METHOD(jlong, Table, search__JLjava_lang_String_2Ljava_lang_String_2)(JNIEnv* env, jobject, jlong table, jstring select, jstring where)
{
	RowSet* rows = nullptr;
	return Handle(Object<Table>(table)->Search(ToUtf8(env, select), ToUtf8(env, where), nullptr, rows), rows);
}

JNI_METHOD(jlong, Table, search__JLjava_lang_String_2Ljava_lang_String_2DDDD)(JNIEnv* env, jobject, jlong table, jstring select, jstring where,
	jdouble minX, jdouble minY, jdouble maxX, jdouble maxY)
{
	const double envelope[] = { minX, minY, maxX, maxY };
	RowSet* rows = nullptr;
	return Handle(Object<Table>(table)->Search(ToUtf8(env, select), ToUtf8(env, where), envelope, rows), rows);
}

JNI_METHOD(jlong, RowSet, getFieldInfo)(JNIEnv*, jobject, jlong rows)
{
	return Handle(OK, new Fields(Object<RowSet>(rows)->GetFields()));
}

JNI_METHOD(jlong, RowSet, next)(JNIEnv*, jobject, jlong rows)
{
	Row* row = nullptr;
	return Handle(Object<RowSet>(rows)->Next(row), row);
}

JNI_METHOD(void, RowSet, close)(JNIEnv*, jobject, jlong rows)
{
	delete Object<RowSet>(rows);
}

JNI_METHOD(jint, FieldInfo, getFieldCount)(JNIEnv*, jobject, jlong fields)
{
	return static_cast<jint>(Object<Fields>(fields)->size());
}

JNI_METHOD(jstring, FieldInfo, getFieldName)(JNIEnv* env, jobject, jlong fields, jint index)
{
	return ToJava(env, OK, Object<Fields>(fields)->at(index).name);
}

JNI_METHOD(jint, FieldInfo, getFieldType)(JNIEnv*, jobject, jlong fields, jint index)
{
	return Object<Fields>(fields)->at(index).type;
}

JNI_METHOD(jint, FieldInfo, getFieldLength)(JNIEnv*, jobject, jlong fields, jint index)
{
	return Object<Fields>(fields)->at(index).length;
}

JNI_METHOD(jboolean, FieldInfo, getFieldIsNullable)(JNIEnv*, jobject, jlong fields, jint index)
{
	return Object<Fields>(fields)->at(index).nullable;
}

JNI_METHOD(void, FieldInfo, dispose)(JNIEnv*, jobject, jlong fields)
{
	delete Object<Fields>(fields);
}

JNI_METHOD(jboolean, Row, isNull)(JNIEnv*, jobject, jlong row, jint index)
{
	return Object<Row>(row)->IsNull(index);
}

JNI_METHOD(jshort, Row, getShort)(JNIEnv*, jobject, jlong row, jint index)
{
	return static_cast<jshort>(IntegerValue(row, index));
}

JNI_METHOD(jint, Row, getOID)(JNIEnv*, jobject, jlong row, jint index)
{
	return IntegerValue(row, index);
}

JNI_METHOD(jint, Row, getInteger)(JNIEnv*, jobject, jlong row, jint index)
{
	return IntegerValue(row, index);
}

JNI_METHOD(jfloat, Row, getFloat)(JNIEnv*, jobject, jlong row, jint index)
{
	return static_cast<jfloat>(DoubleValue(row, index));
}

JNI_METHOD(jdouble, Row, getDouble)(JNIEnv*, jobject, jlong row, jint index)
{
	return DoubleValue(row, index);
}

JNI_METHOD(jstring, Row, getString)(JNIEnv* env, jobject, jlong row, jint index)
{
	return StringValue(env, row, index);
}

JNI_METHOD(jstring, Row, getGuid)(JNIEnv* env, jobject, jlong row, jint index)
{
	return StringValue(env, row, index);
}

JNI_METHOD(jstring, Row, getGlobalID)(JNIEnv* env, jobject, jlong row)
{
	std::string value;
	return ToJava(env, Object<Row>(row)->GetGlobalID(value), value);
}

// Dates are given as ISO 8601 text without a zone, e.g. 2000-02-29T23:59:59.
JNI_METHOD(jstring, Row, getDate)(JNIEnv* env, jobject, jlong row, jint index)
{
	std::tm value = std::tm();
	char text[32] = "";
	const Result result = Object<Row>(row)->GetDate(index, value);
	strftime(text, sizeof(text), "%Y-%m-%dT%H:%M:%S", &value);
	return ToJava(env, result, text);
}

JNI_METHOD(jbyteArray, Row, getGeometry)(JNIEnv* env, jobject, jlong row)
{
	std::vector<uint8_t> wkb;
	if(Object<Row>(row)->GetGeometry(wkb) != OK)
		return nullptr;
	jbyteArray bytes = env->NewByteArray(static_cast<jsize>(wkb.size()));
	env->SetByteArrayRegion(bytes, 0, static_cast<jsize>(wkb.size()), reinterpret_cast<const jbyte*>(wkb.data()));
	return bytes;
}

JNI_METHOD(void, Row, close)(JNIEnv*, jobject, jlong row)
{
	delete Object<Row>(row);
}
