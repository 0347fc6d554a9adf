package com.raldefen.yinghuo.models.http;

import java.io.Serializable;

/**
 * A name / value pair.
 * <p>
 * The class is immutable and safe for multi-threaded use.
 *
 */
public class BasicNameValuePair implements NameValuePair, Cloneable, Serializable {

    private static final long serialVersionUID = 8168614612320659421L;

    private final String name;

    private final String value;

    /**
     * Creates an instance with the specified name and value.
     *
     * @param name the name.
     * @param value the value.
     */
    public BasicNameValuePair(final String name, final String value) {
        super();
        if (name == null) {
            throw new IllegalArgumentException("Name may not be null");
        }
        this.name = name;
        this.value = value;
    }


    /**
     * Returns a String representation of this pair.
     */
    @Override
    public String toString() {
        if(value==null){
            return this.name;
        }
        else{
            return this.name + "=" + this.value;
        }
    }


    @Override
    public Object clone() throws CloneNotSupportedException {
        // String is immutable
        return super.clone();
    }


    @Override
    public boolean equals(final Object object) {
        if (object == this) return true;
        if (object instanceof NameValuePair) {
            BasicNameValuePair that = (BasicNameValuePair) object;
            return this.name.equals(that.name)
                    && HashHelper.objectsEqual(this.value, that.value);
        }
        else {
            return false;
        }
    }


    @Override
    public int hashCode() {
        int hash = 17;
        hash = HashHelper.appendHash(hash, name);
        hash = HashHelper.appendHash(hash, value);
        return hash;
    }
    @Override
    public String getName() {
        return this.name;
    }


    @Override
    public String getValue() {
        return this.value;
    }

}
