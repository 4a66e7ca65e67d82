package com.evterio.neimeng.base;

/**
 * Marks a class that handles the replies of backend requests; {@link Task} declares the callbacks
 * itself.
 */
public interface IHttpCallBack {
}
