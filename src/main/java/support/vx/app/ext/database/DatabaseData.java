/*
 * Builds one SQLiteOpenHelper for a single file and passes its create and upgrade callbacks to
 * every registered Database, in list order.
 */
package support.vx.app.ext.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import support.vx.app.ext.ExternalSupportData;
import support.vx.util.ContextUtil;

/**
 * One database file named dbName, shared by every Database the subclass appends; creating and
 * upgrading the file is forwarded to each of them.
 */
public abstract class DatabaseData extends ExternalSupportData {

	private final String mDbName;
	private final int mDbVersion;
	private final List<Database> mDatabases = new ArrayList<Database>();
	private SQLiteOpenHelper mSQLiteOpenHelper;

	public DatabaseData(String dbName, int dbVersion) {
		mDbName = dbName;
		mDbVersion = dbVersion;
	}

	/**
	 * The helper exists before onAppendDatabaseInstance runs.
	 */
	@Override
	public void onCreate() {
		// SQLiteOpenHelper opens the file lazily, on the first getReadableDatabase or
		// getWritableDatabase call. Its callbacks therefore see the list that
		// onAppendDatabaseInstance fills below.
		mSQLiteOpenHelper = new SQLiteOpenHelper(ContextUtil.getApplicationContext(), mDbName, null, mDbVersion) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				for (Database database : mDatabases) {
					// Each Database creates its part of the schema in the same db, at the current
					// version.
					database.onDatabaseCreate(db, mDbVersion);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				for (Database database : mDatabases) {
					// Every Database gets the same version range, e.g. 1 to 3 in one call, and
					// must handle all the steps in between itself.
					database.onDatabaseUpgrade(db, oldVersion, newVersion);
				}
			}
		};
		onAppendDatabaseInstance(mDatabases);
	}

	protected abstract void onAppendDatabaseInstance(List<Database> databases);

	public SQLiteOpenHelper getSQLiteOpenHelper() {
		return mSQLiteOpenHelper;
	}

	/**
	 * 一个表的处理
	 */
	public interface Database {

		void onDatabaseCreate(SQLiteDatabase db, int version);

		void onDatabaseUpgrade(SQLiteDatabase db, int fromVersion, int toVersion);
	}
}
