package com.zalberio.midev.dp.geodatabase.internal.threading;

/**
 * Key of one native object in the worker's cache. The cache holds it weakly and compares it by
 * identity, so once the wrapper holding it is collected, the native object is closed.
 */
final class NativeObjectReference {
}
