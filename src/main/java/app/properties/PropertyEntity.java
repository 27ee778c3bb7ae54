/*
 * Row of the my_properties table: key, token and nullable typed value columns.
 */
package app.properties;

public class PropertyEntity {

    public String key;

    public int token;

    public Long longValue;

    public Double realValue;

    public String textValue;

    public byte[] binaryData;
}
