package com.solmevex.zmrklibrary.zmrkdatasync;

import android.content.Context;

import com.solmevex.zmrklibrary.androidzmrkimagesync.ZMRKLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's entity store: thin calls into ZMRKEntityManager with the entity package name, plus the
 * upload queue. The shared instance exists from the start; until setEntityManager is called, reads
 * return an empty list or null and writes do nothing.
 */
public class ZMRKCoreDataManager
{
	public static Context context;
	private static ZMRKCoreDataManager sharedInstance;
	private String packageName;
	private ZMRKEntityManager entityManager;
	private ZMRKCoreDataManagerDataSource dataSource;

	public static synchronized ZMRKCoreDataManager getSharedInstance()
	{
		if (sharedInstance == null)
		{
			sharedInstance = new ZMRKCoreDataManager();
		}
		return sharedInstance;
	}

	public void setEntityManager(String _packageName, ZMRKEntityManager _entityManager)
	{
		packageName = _packageName;
		entityManager = _entityManager;
	}

	public void setDataSource(ZMRKCoreDataManagerDataSource _dataSource)
	{
		dataSource = _dataSource;
	}

	public Object createEntityWithName(String entityName)
	{
		if (entityManager == null)
		{
			return null;
		}
		return entityManager.createEntityWithName(entityName, packageName);
	}

	public Object createEntityWithNameAndAttributes(String entityName, HashMap<String, Object> entityAttributes)
	{
		if (entityManager == null)
		{
			return null;
		}
		return entityManager.createEntityWithNameAndAttributes(entityName, entityAttributes, packageName);
	}

	// entityIDStr names the attributes, comma-separated, that find the stored record to update
	public Object createOrUpdateEntityWithNameAndAttributes(String entityName,
			HashMap<String, Object> entityAttributes, String entityIDStr)
	{
		if (entityManager == null)
		{
			return null;
		}
		return entityManager.createOrUpdateEntityWithNameAndAttributes(entityName, entityAttributes, packageName,
				entityIDStr);
	}

	public boolean insertEntity(String entityName, Object entity)
	{
		return entityManager != null && entityManager.insertEntity(entityName, entity);
	}

	public boolean updateEntity(String entityName, Object entity)
	{
		return entityManager != null && entityManager.updateEntity(entityName, entity);
	}

	public boolean deleteEntity(String entityName, Object entity)
	{
		return entityManager != null && entityManager.deleteEntity(entityName, entity);
	}

	public List getAllEntities(String entityName, String orderBy, boolean isAscending)
	{
		if (entityManager == null)
		{
			return new ArrayList<Object>();
		}
		return entityManager.getAllEntities(entityName, orderBy, isAscending);
	}

	public List getNEntitiesByAttributes(String entityName, HashMap<String, Object> entityAttributes, int limit,
			String orderBy, boolean isAscending)
	{
		if (entityManager == null)
		{
			return new ArrayList<Object>();
		}
		return entityManager.getNEntitiesByAttributes(entityName, entityAttributes, limit, orderBy, isAscending);
	}

	// whereClause and rawOrder are raw SQL over column names; a limit of 0 means no limit
	public List getNEntitiesBySQL(String entityName, String whereClause, int limit, String rawOrder)
	{
		if (entityManager == null)
		{
			return new ArrayList<Object>();
		}
		return entityManager.getNEntitiesBySQL(entityName, whereClause, limit, rawOrder);
	}

	public HashMap<String, Object> getAttributesForEntity(String entityName, Object entity)
	{
		if (entityManager == null)
		{
			return null;
		}
		return entityManager.getAttributesForEntity(entityName, entity);
	}

	public List<String> getListExcludedAttributeForEntity(String entityName)
	{
		if (dataSource == null)
		{
			return new ArrayList<String>();
		}
		return dataSource.getAttributesToExcludeForDownloadForEntity(entityName);
	}

	/**
	 * Stores a ZMRKCoreDataQueueObject row whose data is a JSON text of "tableName" and the
	 * entity's upload attributes from the data source; null values are left out. The rows are
	 * read and removed through this class under the entity name "ZMRKCoreDataQueueObject".
	 */
	public void addEntityToQueue(String entityName, Object entity)
	{
		if (entityManager == null)
		{
			return;
		}
		HashMap<String, Object> attributes = entityManager.getAttributesForEntity(entityName, entity,
				dataSource.getAttributesToUploadForEntity(entityName));
		if (attributes == null)
		{
			return;
		}
		JSONObject data = new JSONObject();
		try
		{
			data.put("tableName", entityName);
			for (Map.Entry<String, Object> entry : attributes.entrySet())
			{
				data.put(entry.getKey(), entry.getValue());
			}
		}
		catch (JSONException e)
		{
			ZMRKLog.e("ZMRKCoreDataManager", e.getMessage());
			return;
		}
		ZMRKCoreDataQueueObject queueObject = new ZMRKCoreDataQueueObject();
		queueObject.setData(data.toString());
		entityManager.insertEntity("ZMRKCoreDataQueueObject", queueObject);
	}
}
