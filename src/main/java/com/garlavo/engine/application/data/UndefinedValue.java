/*
 * Sentinel for missing values, with type bit 8 and printed as undefined.
 */
package com.garlavo.engine.application.data;

final class UndefinedValue extends AbstractJsonValue
{
    @Override
    public int getType()
    {
        return 8;
    }

    @Override
    public String toString()
    {
        return "undefined";
    }
}
