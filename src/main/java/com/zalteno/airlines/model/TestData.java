/*
 * An empty class with no members or behaviour.
 */
package com.zalteno.airlines.model;

public class TestData {

}
