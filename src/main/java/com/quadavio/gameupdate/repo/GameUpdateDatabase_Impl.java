/*
 * Room database implementation for a single table, update_task_record, at schema version 1.
 * createOpenHelper builds a RoomOpenHelper delegate that creates, drops, validates and opens that
 * table, and passes it to the configured SQLite open helper factory. On open, the delegate stores
 * the database in mDatabase, starts the invalidation tracker on the same table name and then runs
 * user callbacks. The DAO is created lazily, at most once per database instance.
 */
package com.quadavio.gameupdate.repo;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class GameUpdateDatabase_Impl extends GameUpdateDatabase {
  // Declared volatile so that the unsynchronized fast-path read in updateTaskDao sees a DAO fully
  // published from inside the synchronized block.
  private volatile GameUpdateTaskDao _gameUpdateTaskDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) sets the schema version that is compared with the one stored in the file. A
    // mismatch sends the open through Room's migration path, and dropAllTables followed by
    // createAllTables runs when a destructive fallback is chosen.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column names, types and NOT NULL flags here must match the TableInfo built in
        // onValidateSchema, or validation fails on the next open. AUTOINCREMENT on id means SQLite
        // never reuses the id of a deleted row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `update_task_record` (`taskId` TEXT NOT NULL, `appCode` TEXT NOT NULL, `downloadId` INTEGER NOT NULL, `localVersion` TEXT NOT NULL, `localApkPath` TEXT NOT NULL, `targetVersion` TEXT NOT NULL, `status` INTEGER NOT NULL, `updateType` INTEGER NOT NULL, `downloadFileMd5` TEXT NOT NULL, `apkPath` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 stores the identity hash. It must equal the first hash passed to RoomOpenHelper
        // below, otherwise opening an existing file fails Room's integrity check.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0fc159355c305a2c5a471d69e1a00de9')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `update_task_record`");
        // mCallbacks can be null, so each callback loop is guarded. The size is read once before
        // the loop begins.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is assigned before the invalidation tracker starts and before user onOpen
        // callbacks run, so code in those callbacks already sees the open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes Room's FTS content-sync triggers before a migration. With no FTS table in this
        // schema, there are none to remove.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The capacity of 11 matches the eleven columns. Each Column takes a name, an SQL type, a
        // not-null flag and a position in the primary key, where 0 means not part of the key; only
        // id has position 1.
        final HashMap<String, TableInfo.Column> _columnsUpdateTaskRecord = new HashMap<String, TableInfo.Column>(11);
        _columnsUpdateTaskRecord.put("taskId", new TableInfo.Column("taskId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpdateTaskRecord.put("appCode", new TableInfo.Column("appCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpdateTaskRecord.put("downloadId", new TableInfo.Column("downloadId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpdateTaskRecord.put("localVersion", new TableInfo.Column("localVersion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpdateTaskRecord.put("localApkPath", new TableInfo.Column("localApkPath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpdateTaskRecord.put("targetVersion", new TableInfo.Column("targetVersion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpdateTaskRecord.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpdateTaskRecord.put("updateType", new TableInfo.Column("updateType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpdateTaskRecord.put("downloadFileMd5", new TableInfo.Column("downloadFileMd5", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpdateTaskRecord.put("apkPath", new TableInfo.Column("apkPath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpdateTaskRecord.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUpdateTaskRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUpdateTaskRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUpdateTaskRecord = new TableInfo("update_task_record", _columnsUpdateTaskRecord, _foreignKeysUpdateTaskRecord, _indicesUpdateTaskRecord);
        // Reads the live table's structure from the file. Equality compares columns, foreign keys
        // and indices, so an extra, missing or retyped column on disk makes validation fail.
        final TableInfo _existingUpdateTaskRecord = TableInfo.read(_db, "update_task_record");
        if (!_infoUpdateTaskRecord.equals(_existingUpdateTaskRecord)) {
          // Returning false makes Room abort the open and report both the expected and the found
          // table descriptions.
          return new RoomOpenHelper.ValidationResult(false, "update_task_record(com.quadavio.gameupdate.repo.GameUpdateTaskEntity).\n"
                  + " Expected:\n" + _infoUpdateTaskRecord + "\n"
                  + " Found:\n" + _existingUpdateTaskRecord);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "0fc159355c305a2c5a471d69e1a00de9", "305e27aeec968816df697f0b004ad2d7");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The shadow-table and view maps are empty, so observers are notified only of writes to
    // update_task_record itself.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "update_task_record");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread unless main-thread queries were allowed in the builder,
    // because the delete and VACUUM block on disk I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Runs inside a transaction, so either every row is deleted or none are.
      _db.execSQL("DELETE FROM `update_task_record`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after endTransaction even if the DELETE failed. The checkpoint moves write-ahead-log
      // pages into the main file, and VACUUM runs only when no outer transaction is open, because
      // SQLite refuses VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Maps the DAO to the converter classes that GameUpdateTaskDao_Impl reports, so Room can check
    // them against the converters given to the builder.
    _typeConvertersMap.put(GameUpdateTaskDao.class, GameUpdateTaskDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Empty because this schema declares no auto migrations.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  @Override
  public GameUpdateTaskDao updateTaskDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // null check inside synchronized stops two threads that both saw null from each creating a
    // DAO.
    if (_gameUpdateTaskDao != null) {
      return _gameUpdateTaskDao;
    } else {
      synchronized(this) {
        if(_gameUpdateTaskDao == null) {
          _gameUpdateTaskDao = new GameUpdateTaskDao_Impl(this);
        }
        return _gameUpdateTaskDao;
      }
    }
  }
}
