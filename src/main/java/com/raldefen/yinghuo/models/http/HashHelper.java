package com.raldefen.yinghuo.models.http;

/**
 * Class for standard implementation of hashCode()
 */
public final class HashHelper {
    private HashHelper() {
    }

    /**
     * Initial hash code value
     */
    public static final int INITIAL_HASH = 17;

    /**
     * Multiplier for the append hash function
     */
    public static final int MULTIPLIER = 37;

    /**
     * Compares two objects for equality. Either or both / neither could be null
     *
     * @param obj1 object 1
     * @param obj2 object 2
     * @return true if both are null or obj1.equals(obj2), false otherwise
     */
    public static boolean objectsEqual(Object obj1, Object obj2) {
        return (obj1 == null) ? (obj2 == null) : obj1.equals(obj2);
    }

    /**
     * Compares two arrays of objects for equality. Either or both / neither could be null
     *
     * @param array1 array 1
     * @param array2 array 2
     * @return true if both are null or have the same length and equal elements, false otherwise
     */
    public static boolean arraysEqual(Object[] array1, Object[] array2) {
        if (array1 == null) {
            return (array2 == null);
        }
        if (array2 == null || array1.length != array2.length) {
            return false;
        }
        for (int i = 0; i < array1.length; i++) {
            if (!objectsEqual(array1[i], array2[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Appends a hash to a current hash for an object that might be null
     *
     * @param currentHash current hash value
     * @param obj         object to append hash
     * @return appended hash
     */
    public static int appendHash(int currentHash, Object obj) {
        return combineHash(currentHash, (obj != null) ? obj.hashCode() : 0);
    }

    /**
     * Appends a hash to a current hash for an boolean
     *
     * @param currentHash current hash value
     * @param value       the boolean value
     * @return appended hash
     */
    public static int appendBoolean(int currentHash, boolean value) {
        return combineHash(currentHash, (value) ? 1 : 0);
    }


    /**
     * Combines two hash codes
     */
    public static int combineHash(int hashCode1, int hashCode2) {
        return (hashCode1 * MULTIPLIER) + hashCode2;
    }
}
