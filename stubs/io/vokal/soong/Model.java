/*
 * Stands in for the io.vokal.soong ORM (not served): the base class of a stored model.
 */
package io.vokal.soong;

/**
 * A row of the table named after its class; _id is the row id, 0 until the row is stored.
 */
public class Model {
    public long _id;
}
