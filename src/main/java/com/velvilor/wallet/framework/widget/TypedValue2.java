/*
 * Public mutable holder for a type string, an integer value and a tag string.
 */
package com.velvilor.wallet.framework.widget;

public class TypedValue2
{
    public String mType;
    public int mValue;
    public String mTag;

    public TypedValue2(String mType, int mValue, String mTag)
    {
        this.mType = mType;
        this.mValue = mValue;
        this.mTag = mTag;
    }
}
