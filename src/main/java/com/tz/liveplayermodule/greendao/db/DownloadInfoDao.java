/*
 * Maps DownloadInfo objects to rows of DOWNLOAD_INFO and back for greenDAO. Writes go through
 * bindValues, which fills a statement's 1-based parameters in column order, and reads go through
 * readKey and readEntity, which take 0-based cursor columns counted from an offset. The Properties
 * ordinals, the CREATE TABLE column order, the bind indices minus one and the cursor offsets all
 * name the same nine columns, so a new field has to be added at the same position in each.
 */
package com.tz.liveplayermodule.greendao.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.tz.liveplayermodule.downloadUtil.DownloadInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DOWNLOAD_INFO", in the form greenDAO's generator gives.
 */
public class DownloadInfoDao extends AbstractDao<DownloadInfo, Long> {

    public static final String TABLENAME = "DOWNLOAD_INFO";

    /**
     * Properties of entity DownloadInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the key, stored in SQLite's conventional _id column; the true flag marks it
         * as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Url = new Property(1, String.class, "url", false, "URL");
        public final static Property FileId = new Property(2, String.class, "fileId", false, "FILE_ID");
        public final static Property FileName = new Property(3, String.class, "fileName", false, "FILE_NAME");
        public final static Property SavePath = new Property(4, String.class, "savePath", false, "SAVE_PATH");
        public final static Property Duration = new Property(5, int.class, "duration", false, "DURATION");
        public final static Property CompleteType = new Property(6, String.class, "completeType", false, "COMPLETE_TYPE");
        public final static Property ClassId = new Property(7, String.class, "classId", false, "CLASS_ID");
        public final static Property ClassName = new Property(8, String.class, "className", false, "CLASS_NAME");
    }

    public DownloadInfoDao(DaoConfig config) {
        super(config);
    }

    public DownloadInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating over an existing table leaves it and its rows as they
        // are.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"URL\" TEXT," + // 1: url
                "\"FILE_ID\" TEXT," + // 2: fileId
                "\"FILE_NAME\" TEXT," + // 3: fileName
                "\"SAVE_PATH\" TEXT," + // 4: savePath
                "\"DURATION\" INTEGER NOT NULL ," + // 5: duration
                "\"COMPLETE_TYPE\" TEXT," + // 6: completeType
                "\"CLASS_ID\" TEXT," + // 7: classId
                "\"CLASS_NAME\" TEXT);"); // 8: className
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOAD_INFO\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DownloadInfo entity) {
        // The statement is reused between entities, so old bindings are cleared; a null field is
        // then simply left unbound and goes in as NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // A null id is left unbound, so the AUTOINCREMENT column takes a new row id on insert.
            stmt.bindLong(1, id);
        }
        bindString(stmt, 2, entity.getUrl());
        bindString(stmt, 3, entity.getFileId());
        bindString(stmt, 4, entity.getFileName());
        bindString(stmt, 5, entity.getSavePath());
        // duration is an int and always bound, which matches the NOT NULL column.
        stmt.bindLong(6, entity.getDuration());
        bindString(stmt, 7, entity.getCompleteType());
        bindString(stmt, 8, entity.getClassId());
        bindString(stmt, 9, entity.getClassName());
    }

    private static void bindString(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DownloadInfo entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column offset+0 holds _id; a NULL there yields a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DownloadInfo readEntity(Cursor cursor, int offset) {
        // Arguments follow column order: offset+1 is URL, offset+5 is DURATION read with getInt,
        // offset+8 is CLASS_NAME; for a row at offset 0 the URL comes from column 1, the value
        // bound at index 2.
        return new DownloadInfo(readKey(cursor, offset), readString(cursor, offset + 1),
                readString(cursor, offset + 2), readString(cursor, offset + 3), readString(cursor, offset + 4),
                cursor.getInt(offset + 5), readString(cursor, offset + 6), readString(cursor, offset + 7),
                readString(cursor, offset + 8));
    }

    private static String readString(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    @Override
    public void readEntity(Cursor cursor, DownloadInfo entity, int offset) {
        // Same offsets as the other readEntity, written into the given object instead of a new
        // one.
        entity.setId(readKey(cursor, offset));
        entity.setUrl(readString(cursor, offset + 1));
        entity.setFileId(readString(cursor, offset + 2));
        entity.setFileName(readString(cursor, offset + 3));
        entity.setSavePath(readString(cursor, offset + 4));
        entity.setDuration(cursor.getInt(offset + 5));
        entity.setCompleteType(readString(cursor, offset + 6));
        entity.setClassId(readString(cursor, offset + 7));
        entity.setClassName(readString(cursor, offset + 8));
    }

    @Override
    protected final Long updateKeyAfterInsert(DownloadInfo entity, long rowId) {
        // Copies the row id SQLite assigned back into the entity, so later updates and deletes
        // find its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DownloadInfo entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(DownloadInfo entity) {
        // A null id means the entity has no row key yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
