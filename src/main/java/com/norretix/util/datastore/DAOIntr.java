package com.norretix.util.datastore;

import com.norretix.mis.except.PkDuplicatedException;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Data Access Object (DAO) follows the Data Access Object pattern. 
 * The DAO implemented this interface wraps the data access logic to a Vector.<br><br>
 * This interface specifies operations of data access.<br>
 * An implementation of this interface defines actual operations on actual data.
 * The primary keys decide unique values of entities; a, b are equal if a.equals(b) 
 * produce true<br><br>
 * This kind of object consists of a GenericDTO that is added into a Vector
 *
 */
public interface DAOIntr {
	public static final String ASC = "asc";
	public static final String DESC = "desc";
	
    /**
     * Load the entities to Vector
     * @throws IOException - if having failed to load data 
     */    
    public void prepareStorage() throws IOException;
    
    /**
     * The method creates an entity by executing a change to the underlying backend store based
	 * on this entity's field values.
	 * 
	 * @param dto - the entity that has a GenericDTO
     * @throws PkDuplicatedException - if another entity having the same primary key found
     * @throws IOException - if an IOException occur
     * 
     * @pre dto != null;
     * @post findByPrimaryKey(dto.getPrimaryKey()) is found
     */
    public void createEntity(DTOIntr dto) throws IOException, PkDuplicatedException;

    /**
     * Delete an entity
     * 
     * @param pk - the primary key
     * @throws IOException - if an IOException occur
     * 
     * @pre pk != null
     * @post findByPrimaryKey(pk) is null
     */
    public void deleteEntity(PKIntr pk) throws IOException;
    
    /**
     * Modify an entity referenced to the entity
     * 
     * @param dto - the entity that has a GenericDTO
     * @throws IOException - if an IOException occur
     * 
     * @pre dto != null
     * @post findByPrimaryKey(dto.getPrimaryKey()).equals(dto)
     */    
    public void updateEntity(DTOIntr dto) throws IOException;
    
    /**
     * Find a unique entity by primary key
     * @param pk - the primary key
     * @return the GenericDTO
     * @throws IOException - if an IOException occur
     * 
     * @pre pk != null
     */
    public DTOIntr findByPrimaryKey(PKIntr pk) throws IOException;
    
    /**
	 * Find all entities by a value of a specific field
	 * 
	 * @param fieldName - the name of field
	 * @param fieldValue - the value of field
	 * @return the list of entities
     * @throws IOException - if an IOException occur
	 * 
     * @pre fieldName != null
	     */	
    public Vector findByField(String fieldName, Object fieldValue) throws IOException;
    
    /**
	 * Find all entities by a value of a specific field, sorted by a value of another value
	 * 
	 * @param fieldName - the name of field that is used to find entities
	 * @param fieldValue - the value of field
     * @param sortFieldName - the name of field that is used to sorts the found entities
     * @param sortOrder - the order of field that is used to sorts the found entities
	 * @return the list of entities
     * @throws IOException - if an IOException occur
	 * @throws UnsupportedOperationException - if having failed to find data
	 * 
     * @pre fieldName != null
	     */	
    public Vector findByField(String fieldName, Object fieldValue, String sortFieldName, String sortOrder) throws IOException, com.norretix.mis.except.UnsupportedOperationException;
    
    /**
	 * Find all entities found by a set of fields
	 * 
	 * @param fields - the set of fields in the GenericDTO
	 * @return the list of entities
     * @throws IOException - if an IOException occur
	 * 
     * @pre At least one pair of field name - field value
	     */	
    public Vector findByFields(Hashtable fields) throws IOException;
    
    /**
	 * Find all entities found by a set of fields, sorted by a field
	 * 
	 * @param fields - the set of fields in the GenericDTO
     * @param sortFieldName - the name of field that is used to sorts the found entities
     * @param sortOrder - the order of field that is used to sorts the found entities
	 * @return the list of entities
     * @throws IOException - if an IOException occur
	 * @throws UnsupportedOperationException 
	 * 
     * @pre At least one pair of field name - field value
	     */	
    public Vector findByFields(Hashtable fields, String sortFieldName, String sortOrder) throws IOException, com.norretix.mis.except.UnsupportedOperationException;
    
    /**
     * Load all entities
     * @return the list of entities
     * @throws IOException - if an IOException occur
     */
    public Vector findAll() throws IOException;
    
    /**
     * Load all entities, sorted by a value of a field
     * @return the list of entities
     * @throws IOException - if an IOException occur
     * @throws UnsupportedOperationException 
     */
    public Vector findAll(String sortFieldName, String sortOrder) throws IOException, com.norretix.mis.except.UnsupportedOperationException;

}
