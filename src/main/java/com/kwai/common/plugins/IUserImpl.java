/*
 * isMethodSupport answers whether a name appears in the static methods array. It returns false
 * when the array or the name is null, and matching is exact and case-sensitive.
 */
package com.kwai.common.plugins;

/**
 * Base of user plugins that name the methods they support; a subclass fills {@link #methods} in
 * its static block.
 */
public abstract class IUserImpl {

    protected static String[] methods;

    public boolean isMethodSupport(String methodName) {
        if (methods == null || methodName == null) {
            return false;
        }
        for (String method : methods) {
            if (methodName.equals(method)) {
                return true;
            }
        }
        return false;
    }
}
