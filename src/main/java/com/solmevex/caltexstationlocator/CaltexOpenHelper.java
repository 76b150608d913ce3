package com.solmevex.caltexstationlocator;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solmevex.zmrklibrary.androidzmrkimagesync.ZMRKLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Puts the preloaded database of the assets in place as "test-db" on first launch, at greenDAO's
 * schema version, so that DaoMaster.DevOpenHelper opens it as it is and drops nothing.
 */
public class CaltexOpenHelper extends SQLiteOpenHelper {
	public static final String LOG_TAG = "CaltexOpenHelper";
	private Context context;

	public CaltexOpenHelper(Context context) {
		super(context, "test-db", null, DaoMaster.SCHEMA_VERSION);
		this.context = context;
	}

	public void initializeDatabase() {
		File databaseFile = context.getDatabasePath("test-db");
		databaseFile.getParentFile().mkdirs();
		try {
			InputStream input = context.getAssets().open(Utility.getPreloadDatabaseName());
			OutputStream output = new FileOutputStream(databaseFile);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = input.read(buffer)) > 0) {
				output.write(buffer, 0, length);
			}
			output.close();
			input.close();
		} catch (IOException e) {
			ZMRKLog.e(LOG_TAG, "Cannot copy the preloaded database: " + e.getMessage());
		}
		// Opening once stamps the file with SCHEMA_VERSION and adds any table it lacks.
		getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		DaoMaster.createAllTables(db, true);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		DaoMaster.createAllTables(db, true);
	}
}
