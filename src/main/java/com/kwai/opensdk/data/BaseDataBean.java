/*
 * Abstract base type with no fields or methods, shared by data beans.
 */
package com.kwai.opensdk.data;

public abstract class BaseDataBean {

}
