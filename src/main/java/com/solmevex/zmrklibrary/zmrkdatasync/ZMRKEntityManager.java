/*
 * Maps entity names and attribute maps onto greenDAO entities by reflection, so callers can
 * create, query, update and delete rows knowing only a class name and a HashMap. Each operation
 * first resolves the DAO from the shared session through getEntityDao, then finds DAO or entity
 * methods by name with getMethodInClass and invokes them. Setter and getter names come from
 * attribute names with the first letter capitalized, and setOneEntityAttribute converts incoming
 * values to each setter's parameter type. The session comes from the DaoMaster given to the
 * two-argument constructor or setDaoMaster, and one of these must run before any DAO-based call.
 * Failures mostly come back as null or false rather than as exceptions.
 */
package com.solmevex.zmrklibrary.zmrkdatasync;

import com.solmevex.zmrklibrary.androidzmrkimagesync.ZMRKLog;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ZMRKEntityManager
{
	/**
	 * Only stored and returned by its accessors; no other method here reads it.
	 */
	private String databaseName;
	private AbstractDaoMaster daoMaster;
	/**
	 * Created from daoMaster whenever a master is set, and every DAO lookup goes through it, so it
	 * stays null after the no-argument constructor until setDaoMaster is called.
	 */
	private AbstractDaoSession daoSession;
	private static String LOGTAG = "ZMRKEntityManager";
	/**
	 * Filled lazily by getColumnMapping(String); nothing in this class removes entries, so they
	 * persist across setDaoMaster calls.
	 */
	private HashMap<String, HashMap<String, String>> columnMappings = null;

	/**
	 * Leaves the master and session null, so getEntityDao fails and returns null until
	 * setDaoMaster has been called.
	 */
	public ZMRKEntityManager()
	{
		columnMappings = new HashMap<String, HashMap<String, String>>();
	}

	public ZMRKEntityManager(String _databaseName, AbstractDaoMaster _daoMaster)
	{
		databaseName = _databaseName;
		daoMaster = _daoMaster;
		// One session is created here and reused by every later DAO lookup.
		daoSession = daoMaster.newSession();
		columnMappings = new HashMap<String, HashMap<String, String>>();
	}

	public String getDatabaseName()
	{
		return databaseName;
	}

	public void setDatabaseName(String _databaseName)
	{
		databaseName = _databaseName;
	}

	public AbstractDaoMaster getDaoMaster()
	{
		return daoMaster;
	}

	public void setDaoMaster(AbstractDaoMaster _daoMaster)
	{
		daoMaster = _daoMaster;
		// Replacing the master also replaces the session, so DAOs fetched after this call belong
		// to the new session.
		daoSession = daoMaster.newSession();
	}

	public Object createEntityWithName(String entityName, String packageName)
	{
		try
		{
			// The name is joined to the package with a dot, e.g. "com.app.db" and "User" give
			// "com.app.db.User"; newInstance needs an accessible no-argument constructor, and any
			// failure is logged and gives null.
			Class<?> entityClass = Class.forName(packageName + "." + entityName);
			return entityClass.newInstance();
		}
		catch (Exception e)
		{
			ZMRKLog.d(LOGTAG, e.getMessage());
			return null;
		}
	}

	// Looks up the DAO through the session's generated get<Entity>Dao() method
	private AbstractDao<?, ?> getEntityDao(String entityName)
	{
		try
		{
			String methodName = "get" + entityName + "Dao";
			// getMethod finds only public methods with no parameters, so entityName "User" needs a
			// public getUserDao() on the session class.
			Method getEntityDaoMethod = daoSession.getClass().getMethod(methodName);
			return (AbstractDao<?, ?>) getEntityDaoMethod.invoke(daoSession);
		}
		catch (Exception e)
		{
			ZMRKLog.e(LOGTAG, e.getMessage());
			return null;
		}
	}

	/**
	 * Returns the first public method, inherited ones included, whose name matches, ignoring
	 * parameter types; with overloads, which one comes back depends on the order getMethods
	 * returns, which is unspecified.
	 */
	private Method getMethodInClass(Class<?> myClass, String methodName)
	{
		Method[] methods = myClass.getMethods();
		for (Method method : methods)
		{
			if (method.getName().equals(methodName))
			{
				return method;
			}
		}
		return null;
	}

	/**
	 * Upper-cases only the first character with a fixed locale, so "name" gives "setName" and "x"
	 * gives "setX"; an empty name throws StringIndexOutOfBoundsException.
	 */
	private String getSetterName(String attributeName)
	{
		String capitalizedAttributeName;
		if (attributeName.length() == 1)
		{
			capitalizedAttributeName = attributeName.toUpperCase(Locale.US).substring(0, 1);
		}
		else
		{
			capitalizedAttributeName = attributeName.toUpperCase(Locale.US).substring(0, 1) + attributeName.substring(1);
		}
		return "set" + capitalizedAttributeName;
	}

	/**
	 * Same capitalization as getSetterName with a "get" prefix, e.g. "id" gives "getId".
	 */
	private String getGetterName(String attributeName)
	{
		String capitalizedAttributeName;
		if (attributeName.length() == 1)
		{
			capitalizedAttributeName = attributeName.toUpperCase(Locale.US).substring(0, 1);
		}
		else
		{
			capitalizedAttributeName = attributeName.toUpperCase(Locale.US).substring(0, 1) + attributeName.substring(1);
		}
		return "get" + capitalizedAttributeName;
	}

	// Converts the value to the setter's parameter type before invoking it
	private boolean setOneEntityAttribute(Object entityObject, String attributeName, Object attributeValue,
			AbstractDao<?, ?> entityDao) throws Exception
	{
		Class<?> entityClass = entityObject.getClass();
		String methodName = getSetterName(attributeName);

		// A missing setter is reported as false rather than thrown, and callers then discard the
		// whole entity.
		Method method = getMethodInClass(entityClass, methodName);
		if (method == null)
		{
			return false;
		}

		// Numbers go through String.valueOf, so 42, 42.0 and "42" all set an int, while 3.5 is
		// rejected. A null value sets null, which a primitive parameter rejects.
		if (method.getParameterTypes()[0] == Integer.class
				|| method.getParameterTypes()[0].getName().equals("int"))
		{
			// Values outside the int range, such as 3000000000, also make intValueExact throw
			// ArithmeticException.
			Integer intVal = attributeValue == null ? null : new BigDecimal(String.valueOf(attributeValue)).intValueExact();
			method.invoke(entityObject, intVal);
		}
		else if (method.getParameterTypes()[0] == Long.class || method.getParameterTypes()[0].getName().equals("long"))
		{
			// Same exact conversion as the int branch, bounded by the long range instead.
			Long longVal = attributeValue == null ? null : new BigDecimal(String.valueOf(attributeValue)).longValueExact();
			method.invoke(entityObject, longVal);
		}
		else if (method.getParameterTypes()[0] == Float.class
				|| method.getParameterTypes()[0].getName().equals("float"))
		{
			// Unlike the integer branches there is no exactness check, so 3.5 and "3.5" both set
			// 3.5f, and a double is narrowed to float precision.
			Float floatVal = attributeValue == null ? null : Float.parseFloat(String.valueOf(attributeValue));
			method.invoke(entityObject, floatVal);
		}
		else if (method.getParameterTypes()[0] == Double.class
				|| method.getParameterTypes()[0].getName().equals("double"))
		{
			Double doubleVal = attributeValue == null ? null : Double.parseDouble(String.valueOf(attributeValue));
			method.invoke(entityObject, doubleVal);
		}
		else if (method.getParameterTypes()[0] == String.class)
		{
			// Any non-null value becomes its string form, so the number 42 sets "42".
			String stringVal = attributeValue == null ? null : String.valueOf(attributeValue);
			method.invoke(entityObject, stringVal);
		}
		else
		{

			// Other parameter types get the value unchanged; invoke throws
			// IllegalArgumentException on a mismatch, e.g. a String passed to a Boolean setter.
			method.invoke(entityObject, attributeValue);
		}
		return true;
	}

	/**
	 * Builds a new, unsaved entity and applies each map entry through its setter; entityAttributes
	 * must not be null, and HashMap order decides which attribute is set first.
	 */
	public Object createEntityWithNameAndAttributes(String entityName, HashMap<String, Object> entityAttributes,
			String packageName)
	{
		Object entityObject = createEntityWithName(entityName, packageName);
		AbstractDao<?, ?> entityDao = getEntityDao(entityName);
		// If the class exists but its DAO cannot be found, the bare object comes back with no
		// attributes set, so a non-null result does not prove the attributes were applied.
		if (entityObject == null || entityDao == null)
		{
			return entityObject;
		}

		for (Map.Entry<String, Object> entry : entityAttributes.entrySet())
		{
			String attributeName = entry.getKey();
			Object attributeValue = entry.getValue();

			try
			{
				boolean success = setOneEntityAttribute(entityObject, attributeName, attributeValue, entityDao);
				if (success == false)
				{
					// One unknown attribute discards the whole object.
					return null;
				}
			}
			catch (Exception e)
			{
				ZMRKLog.e(LOGTAG, e.getMessage());
				return null;
			}

		}
		return entityObject;
	}

	/**
	 * Builds the entity, then saves it with the DAO's insertOrReplace, so a row with the same
	 * primary key is overwritten instead of causing a failure.
	 */
	public Object createOrUpdateEntityWithNameAndAttributes(String entityName,
			HashMap<String, Object> entityAttributes, String packageName)
	{
		Object entity = createEntityWithNameAndAttributes(entityName, entityAttributes, packageName);
		if (entity == null)
		{
			return null;
		}
		AbstractDao<?, ?> entityDao = getEntityDao(entityName);
		if(entityDao == null)
		{
			return null;
		}
		
		try
		{
			Method insertMethod = getMethodInClass(entityDao.getClass(), "insertOrReplace");
			if(insertMethod == null)
			{
				return null;
			}
			
			insertMethod.invoke(entityDao, entity);
		}
		catch(Exception e)
		{
			// Exceptions from the insert are swallowed without logging.
			return null;
		}
		
		return entity;
	}

	public Object createOrUpdateEntityWithNameAndAttributes(String entityName,
			HashMap<String, Object> entityAttributes, String packageName, String entityIDStr)
	{
		AbstractDao<?, ?> entityDao = getEntityDao(entityName);
		if(entityDao == null)
		{
			return null;
		}
		
		// entityIDStr is a comma-separated list of the identifying attribute names
		String[] tokens = entityIDStr.split(",");
		HashMap<String, Object> entityPrimaryAttributes = new HashMap<String, Object>();
		for(String token: tokens)
		{
			// A name absent from entityAttributes maps to null; tokens are not trimmed, so "id,
			// code" yields " code", which matches no property, makes the lookup return null and
			// sends the call down the insert path.
			entityPrimaryAttributes.put(token, entityAttributes.get(token));
		}
		
		// With a limit of 1, any size other than 1 means no match or a failed lookup. Either way a
		// new entity is built and inserted; a failed insert gives null.
		List<?> listEntity = getNEntitiesByAttributes(entityName, entityPrimaryAttributes, 1, null, true);
		if (listEntity == null || listEntity.size() != 1)
		{
			Object entity = createEntityWithNameAndAttributes(entityName, entityAttributes, packageName);
			if (!insertEntity(entityName, entity))
			{
				return null;
			}
			return entity;
		}
		
		Object entity = listEntity.get(0);
		
		// Every attribute is reapplied to the stored entity, identifying ones included, before
		// update writes it back by its primary key.
		for (Map.Entry<String, Object> entry : entityAttributes.entrySet())
		{
			String attributeName = entry.getKey();
			Object attributeValue = entry.getValue();

			try
			{
				boolean success = setOneEntityAttribute(entity, attributeName, attributeValue, entityDao);
				if (success == false)
				{
					ZMRKLog.e(LOGTAG, "Cannot create entity " + entityName + " with attribute " + attributeName
							+ " with value " + attributeValue);
					return null;
				}
			}
			catch (Exception e)
			{
				ZMRKLog.e(LOGTAG, e.getMessage());
				return null;
			}

		}
		if (!updateEntity(entityName, entity))
		{
			return null;
		}
		return entity;
		
		
	}

	/**
	 * Uses the DAO's plain insert, so a duplicate primary key makes the insert throw; that and
	 * every other exception end as false without logging.
	 */
	public boolean insertEntity(String entityName, Object entity)
	{
		AbstractDao<?, ?> entityDao = getEntityDao(entityName);
		try
		{
			if(entityDao != null)
			{
				Method insertMethod = getMethodInClass(entityDao.getClass(), "insert");
				if(insertMethod != null)
				{
					insertMethod.invoke(entityDao, entity);
					return true;
				}
			}
		}
		catch (Exception e)
		{
		}
		return false;
	}
	
	/**
	 * Writes the entity's current fields to the row with its key; failures give false without
	 * logging.
	 */
	public boolean updateEntity(String entityName, Object entity)
	{
		AbstractDao<?, ?> entityDao = getEntityDao(entityName);
		try
		{
			if(entityDao != null)
			{
				Method updateMethod = getMethodInClass(entityDao.getClass(), "update");
				if(updateMethod != null)
				{
					updateMethod.invoke(entityDao, entity);
					return true;
				}
			}
		}
		catch (Exception e)
		{
		}
		return false;
	}
	
	/**
	 * Deletes the row matching the entity's key; failures give false without logging.
	 */
	public boolean deleteEntity(String entityName, Object entity)
	{
		AbstractDao<?, ?> entityDao = getEntityDao(entityName);
		try
		{
			if(entityDao != null)
			{
				Method deleteMethod = getMethodInClass(entityDao.getClass(), "delete");
				if(deleteMethod != null)
				{
					deleteMethod.invoke(entityDao, entity);
					return true;
				}
			}
		}
		catch (Exception e)
		{
		}
		return false;
	}
	
	public boolean deleteAll(String entityName)
	{
		AbstractDao<?, ?> entityDao = getEntityDao(entityName);
		try
		{
			if(entityDao != null)
			{
				Method deleteAllMethod = getMethodInClass(entityDao.getClass(), "deleteAll");
				if(deleteAllMethod != null)
				{
					// deleteAll takes no argument, so it is invoked with none and clears every row
					// of the entity's table.
					deleteAllMethod.invoke(entityDao);
					return true;
				}
			}
		}
		catch (Exception e)
		{
		}
		return false;
	}
	
	/**
	 * Reloads the entity's fields from its stored row; failures give false without logging.
	 */
	public boolean refreshEntity(String entityName, Object entity)
	{
		AbstractDao<?, ?> entityDao = getEntityDao(entityName);
		try
		{
			if(entityDao != null)
			{
				Method refreshMethod = getMethodInClass(entityDao.getClass(), "refresh");
				if(refreshMethod != null)
				{
					refreshMethod.invoke(entityDao, entity);
					return true;
				}
			}
		}
		catch (Exception e)
		{
		}
		return false;
	}

	// Attribute name -> column name, cached per entity
	public HashMap<String, String> getColumnMapping(String entityName)
	{
		if (columnMappings.containsKey(entityName))
		{
			return columnMappings.get(entityName);
		}
		AbstractDao<?, ?> entityDao = getEntityDao(entityName);
		if (entityDao == null)
		{
			return null;
		}
		// A mapping is cached only once a DAO is found, so unknown entity names are looked up
		// again on every call.
		HashMap<String, String> columnMapping = getColumnMapping(entityDao);
		if (columnMapping != null)
		{
			columnMappings.put(entityName, columnMapping);
		}
		return columnMapping;
	}

	/**
	 * Keys are each Property's name and values the columnName of the same Property, as given by
	 * the DAO.
	 */
	private HashMap<String, String> getColumnMapping(AbstractDao<?, ?> entityDao)
	{
		if (entityDao == null)
		{
			return null;
		}

		Property[] properties = entityDao.getProperties();
		HashMap<String, String> result = new HashMap<String, String>();
		for (Property property : properties)
		{
			String name = property.name;
			String columnName = property.columnName;
			result.put(name, columnName);
		}

		return result;
	}

	/**
	 * Returns null both when the entity has no DAO and when the attribute has no column.
	 */
	public String getColumnNameForAttribute(String entityName, String attributeName)
	{
		HashMap<String, String> columnMap = getColumnMapping(entityName);
		if (columnMap == null)
		{
			return null;
		}
		if (columnMap.containsKey(attributeName))
		{
			return columnMap.get(attributeName);
		}
		return null;
	}

	private Property[] getPropertiesForEntity(String entityName)
	{
		AbstractDao<?, ?> entityDao = getEntityDao(entityName);
		if (entityDao == null)
		{
			return null;
		}
		return getPropertiesForEntity(entityDao);
	}

	private Property[] getPropertiesForEntity(AbstractDao<?, ?> entityDao)
	{
		return entityDao.getProperties();
	}

	private Property getPropertyForAttribute(String entityName, String attributeName)
	{
		Property[] properties = getPropertiesForEntity(entityName);
		for (Property property : properties)
		{
			if (property.name.equals(attributeName))
			{
				return property;
			}
		}
		return null;
	}

	/**
	 * Linear scan comparing names exactly, so matching is case-sensitive.
	 */
	private Property getPropertyForAttribute(AbstractDao<?, ?> entityDao, String attributeName)
	{
		Property[] properties = getPropertiesForEntity(entityDao);
		for (Property property : properties)
		{
			String propertyName = property.name;
			if (propertyName.equals(attributeName))
			{
				return property;
			}
		}
		return null;
	}

	/**
	 * With orderBy null the query keeps no explicit ordering; an unknown orderBy name returns null
	 * rather than an unordered list.
	 */
	public List<?> getAllEntities(String entityName, String orderBy, boolean isAscending)
	{
		AbstractDao<?, ?> entityDao = getEntityDao(entityName);
		if (entityDao == null)
		{
			return null;
		}

		QueryBuilder<?> queryBuilder = entityDao.queryBuilder();
		if (orderBy != null)
		{
			Property property = getPropertyForAttribute(entityDao, orderBy);
			if (property == null)
			{
				return null;
			}
			if (isAscending == true)
			{
				queryBuilder.orderAsc(property);
			}
			else
			{
				queryBuilder.orderDesc(property);
			}
		}
		return queryBuilder.list();
	}

	// A limit of 0 means no limit; a negative limit yields an empty list
	public List<?> getNEntitiesByAttributes(String entityName, HashMap<String, Object> entityAttributes, int limit,
			String orderBy, boolean isAscending)
	{
		List<?> list;
		try
		{
			if (limit < 0)
			{
				return new ArrayList<Object>();
			}

			AbstractDao<?, ?> entityDao = getEntityDao(entityName);
			if (entityDao == null)
			{
				return null;
			}

			QueryBuilder<?> queryBuilder = entityDao.queryBuilder();

			// Each call to where adds a condition joined by AND, so {status: 1, type: "A"} matches
			// only rows where both equal the given values; a null or empty map matches every row.
			if (entityAttributes != null)
			{
				for (Map.Entry<String, Object> entry : entityAttributes.entrySet())
				{
					String attributeName = entry.getKey();
					Object attributeValue = entry.getValue();

					Property property = getPropertyForAttribute(entityDao, attributeName);
					if (property == null)
					{
						// An unknown attribute name aborts the query with null, which the upsert
						// treats as no match.
						return null;
					}
					queryBuilder = queryBuilder.where(property.eq(attributeValue));
				}
			}

			if (orderBy != null)
			{
				Property property = getPropertyForAttribute(entityDao, orderBy);
				if (property == null)
				{
					return null;
				}
				if (isAscending == true)
				{
					queryBuilder.orderAsc(property);
				}
				else
				{
					queryBuilder.orderDesc(property);
				}
			}
			if (limit != 0)
			{
				queryBuilder.limit(limit);
			}
			list = queryBuilder.list();
		}
		catch (Exception e)
		{
			ZMRKLog.e(LOGTAG, e.getMessage());
			return null;
		}
		return list;
	}

	/**
	 * The where clause and order go into the SQL verbatim and take column names, not attribute
	 * names, e.g. whereClause "AGE > 30" and rawOrder "NAME DESC"; limit 0 means no limit, a
	 * negative limit an empty list.
	 */
	public List<?> getNEntitiesBySQL(String entityName, String whereClause, int limit, String rawOrder)
	{
		List<?> list;
		try
		{
			if (limit < 0)
			{
				return new ArrayList<Object>();
			}
	
			AbstractDao<?, ?> entityDao = getEntityDao(entityName);
			if (entityDao == null)
			{
				return null;
			}
	
			QueryBuilder<?> queryBuilder = entityDao.queryBuilder();
	
			if (whereClause != null)
			{
				queryBuilder.where(new WhereCondition.StringCondition(whereClause));
			}
	
			if (rawOrder != null)
			{
				queryBuilder.orderRaw(rawOrder);
			}
	
			if (limit != 0)
			{
				queryBuilder.limit(limit);
			}
	
			list = queryBuilder.list();
		}
		catch(Exception e)
		{
			ZMRKLog.e(LOGTAG, e.getMessage());
			return null;
		}
		return list;
	}

	// Only entities with a single-column primary key are supported
	public Object getEntityByPrimaryKey(String entityName, Object primaryKey)
	{
		AbstractDao<?, ?> entityDao = getEntityDao(entityName);
		Object entity = null;
		if (entityDao != null)
		{
			String[] primaryKeyColumns = entityDao.getPkColumns();
			if (primaryKeyColumns.length == 1)
			{
				String primaryKeyColumnName = primaryKeyColumns[0];
				// The key is bound through toString, so the Long 5 binds "5"; primaryKey must be
				// non-null.
				WhereCondition.StringCondition stringCondition = new WhereCondition.StringCondition(
						primaryKeyColumnName + " = ?", primaryKey.toString());
				QueryBuilder<?> queryBuilder = entityDao.queryBuilder().where(stringCondition);
				// unique gives null when no row matches; entities with composite or no primary key
				// skip the query and also return null.
				entity = queryBuilder.unique();
			}
		}
		return entity;
	}

	/**
	 * Reads each DAO property through its getter, so the map has one entry per property; a
	 * property without a public getter, or a null entity, makes the whole result null.
	 */
	public HashMap<String, Object> getAttributesForEntity(String entityName, Object entity)
	{
		Property[] properties = getPropertiesForEntity(entityName);
		if (properties == null)
		{
			return null;
		}

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		try
		{
			for (Property property : properties)
			{
				String attributeName = property.name;
				String getterName = getGetterName(attributeName);
				Method method = getMethodInClass(entity.getClass(), getterName);
				if (method == null)
				{
					return null;
				}
				Object attributeValue = method.invoke(entity);
				hashMap.put(attributeName, attributeValue);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		return hashMap;
	}

	/**
	 * Reads only the listed names, which need not be DAO properties: any public getter works, e.g.
	 * "id" calls getId(); an empty list gives an empty map, and a null list or entity gives null.
	 */
	public HashMap<String, Object> getAttributesForEntity(String entityName, Object entity,
			List<String> listAttributeName)
	{
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		try
		{
			for (String attributeName : listAttributeName)
			{
				String getterName = getGetterName(attributeName);
				Method method = getMethodInClass(entity.getClass(), getterName);
				if (method == null)
				{
					return null;
				}
				Object attributeValue = method.invoke(entity);
				hashMap.put(attributeName, attributeValue);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		return hashMap;
	}

}
