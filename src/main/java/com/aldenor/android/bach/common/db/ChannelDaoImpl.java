/*
 * Implements ChannelDao on a Room database, storing feed, group–user link, channel and chart rows
 * through SQL written out by hand. The constructor builds reusable insertion, deletion and update
 * adapters plus two shared statements, each pairing a fixed SQL string with a bind method that
 * copies entity getters into numbered parameters. Each write method begins and ends its own
 * transaction around one of these, or around a statement compiled per call, while each read method
 * acquires a pooled query, maps cursor columns onto entity setters and releases the query. Channel
 * icon and background values pass through the shared UrlInfoConverter as JSON text in both
 * directions, so each bind order must stay in step with its column list and with the matching read
 * method.
 */
package com.aldenor.android.bach.common.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import com.aldenor.android.bach.common.db.converter.UrlInfoConverter;

import java.util.ArrayList;
import java.util.List;

public class ChannelDaoImpl extends ChannelDao{
  /**
   * Database that every adapter, shared statement and query here runs against; it also supplies
   * the beginTransaction, setTransactionSuccessful and endTransaction calls that wrap each write.
   */
  private final RoomDatabase __db;
  /**
   * Adapter for feed rows; its SQL turns an id of 0 into NULL, so callers can insert a feed that
   * has no id yet.
   */
  private final EntityInsertionAdapter __insertionAdapterOfFeedEntity;
  private final EntityInsertionAdapter __insertionAdapterOfGroupUserLinkEntity;
  private final EntityInsertionAdapter __insertionAdapterOfChannelEntity;

  private final EntityInsertionAdapter __insertionAdapterOfChartEntity;

  /**
   * Deletion and update adapters for feed rows both find the row by its id alone, ignoring every
   * other field of the entity passed in.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfFeedEntity;
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfFeedEntity;
  /**
   * Shared statements compile their SQL once and lend the same compiled statement through acquire
   * and release, so each user must release it in a finally block or later calls cannot reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteLinks;
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllChannels;

  /**
   * Only builds the adapters and statements; no SQL runs until a DAO method is called.
   */
  public ChannelDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFeedEntity = new EntityInsertionAdapter<FeedEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) yields NULL when the bound id is 0, so a new entity is written with a NULL
        // id instead of the literal 0; under OR REPLACE a row that clashes on a unique key is
        // removed before the new one is written.
        return "INSERT OR REPLACE INTO `feed`(`id`,`groupId`,`groupType`,`createTime`,`channelId`,`requestId`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FeedEntity value) {
        stmt.bindLong(1, value.getId());
        // Each nullable string is checked first and bound with bindNull, rather than handing a
        // null to bindString.
        if (value.getGroupId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getGroupId());
        }
        stmt.bindLong(3, value.getGroupType());
        stmt.bindLong(4, value.getCreateTime());
        if (value.getChannelId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getChannelId());
        }
        // The requestId column, parameter 6, is filled from getDesc, and getFeedsPage reads it
        // back into setDesc, so the two sides stay paired.
        if (value.getDesc() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDesc());
        }
      }
    };
    this.__insertionAdapterOfGroupUserLinkEntity = new EntityInsertionAdapter<GroupUserLinkEntity>(__db) {
      @Override
      public String createQuery() {
        // No generated id here; a link that clashes with a stored row on a unique constraint
        // replaces that row instead of failing the insert.
        return "INSERT OR REPLACE INTO `group_user_link`(`groupId`,`groupType`,`userId`,`linkType`,`createTime`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupUserLinkEntity value) {
        if (value.getGroupId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getGroupId());
        }
        stmt.bindLong(2, value.getGroupType());
        if (value.getUserId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUserId());
        }
        stmt.bindLong(4, value.getLinkType());
        stmt.bindLong(5, value.getCreateTime());
      }
    };
    this.__insertionAdapterOfChannelEntity = new EntityInsertionAdapter<ChannelEntity>(__db) {
      @Override
      public String createQuery() {
        // iconUrl and bgUrl hold the converter's JSON text rather than raw objects; getAllChannels
        // and getChannelById decode them back with fromJson.
        return "INSERT OR REPLACE INTO `channel`(`channel_id`,`type`,`channelName`,`iconUrl`,`bgUrl`,`subTitle`,`desc`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChannelEntity value) {
        if (value.getChannelId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getChannelId());
        }
        if (value.getType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getType());
        }
        if (value.getChannelName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getChannelName());
        }
        String _tmp;
        // Whatever toJson returns goes into the column; a null result is bound as NULL, and the
        // read methods later hand that NULL back to fromJson.
        _tmp = converter.toJson(value.getIconUrl());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        String _tmp_1;
        _tmp_1 = converter.toJson(value.getBgUrl());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
        if (value.getSubTitle() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSubTitle());
        }
        if (value.getDesc() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDesc());
        }
      }
    };

    this.__insertionAdapterOfChartEntity = new EntityInsertionAdapter<ChartEntity>(__db) {
      @Override
      public String createQuery() {
        // Column names differ from getter names: id takes getType, countTracks getCount, duration
        // getStartTime, releaseDate getEndTime, timeCreated getCreateTime, timeUpdated
        // getUpdateTime and shareUrl getExtra; getChartById reads the same pairs back, so a stored
        // chart round-trips unchanged.
        return "INSERT OR REPLACE INTO `chart`(`chart_id`,`id`,`title`,`description`,`countTracks`,`duration`,`releaseDate`,`timeCreated`,`timeUpdated`,`shareUrl`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override public void bind(SupportSQLiteStatement statement, ChartEntity value) {
        if (value.getChartId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getChartId());
        }
        if (value.getType() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getType());
        }
        if (value.getTitle() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getTitle());
        }
        if (value.getDescription() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getDescription());
        }
        // getCount is bound with bindLong and read back with getInt in getChartById.
        statement.bindLong(5, value.getCount());
        statement.bindLong(6, value.getStartTime());
        statement.bindLong(7, value.getEndTime());
        statement.bindLong(8, value.getCreateTime());
        statement.bindLong(9, value.getUpdateTime());
        if (value.getExtra() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, value.getExtra());
        }
      }
    };

    this.__deletionAdapterOfFeedEntity = new EntityDeletionOrUpdateAdapter<FeedEntity>(__db) {
      @Override
      public String createQuery() {
        // Matches on id only, so deleting an entity whose id is 0 or was never stored removes
        // nothing.
        return "DELETE FROM `feed` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FeedEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfFeedEntity = new EntityDeletionOrUpdateAdapter<FeedEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation cancel this one statement and undo its changes;
        // the id appears twice, as parameter 1 in SET and parameter 7 in WHERE, so the key is
        // rewritten with its own value.
        return "UPDATE OR ABORT `feed` SET `id` = ?,`groupId` = ?,`groupType` = ?,`createTime` = ?,`channelId` = ?,`requestId` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FeedEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getGroupId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getGroupId());
        }
        stmt.bindLong(3, value.getGroupType());
        stmt.bindLong(4, value.getCreateTime());
        if (value.getChannelId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getChannelId());
        }
        if (value.getDesc() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDesc());
        }
        // Parameter 7 feeds the WHERE clause; it must match parameter 1 or the update would move
        // the row to another id.
        stmt.bindLong(7, value.getId());
      }
    };
    this.__preparedStmtOfDeleteLinks = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every link of one user that has the given link type and group type, whatever its
        // groupId.
        String _query = "DELETE FROM group_user_link WHERE userId = ? AND linkType = ? AND groupType = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllChannels = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Empties the whole channel table; no WHERE clause.
        String _query = "Delete FROM channel";
        return _query;
      }
    };
  }

  /**
   * Writes all feeds in one transaction: if any insert throws, setTransactionSuccessful is skipped
   * and endTransaction rolls back every row written so far.
   */
  @Override
  public void insertEntities(List<? extends FeedEntity> feeds) {
    __db.beginTransaction();
    try {
      this.__insertionAdapterOfFeedEntity.insert((Iterable) feeds);
      // setTransactionSuccessful must come last inside try, since endTransaction commits only when
      // it was called.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the row id reported by the insert; for a feed with id 0 that is the id the database
   * picked, because nullif bound NULL.
   */
  public long insert(FeedEntity feedEntity) {
    __db.beginTransaction();
    try {
      long _result = this.__insertionAdapterOfFeedEntity.insertAndReturnId(feedEntity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns one row id per link, in the same order as the list, all written or rolled back
   * together.
   */
  @Override
  public List<Long> insertLinks(List<GroupUserLinkEntity> links) {
    __db.beginTransaction();
    try {
      List<Long> _result = this.__insertionAdapterOfGroupUserLinkEntity.insertAndReturnIdsList(links);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Single-link form of insertLinks, returning that link's row id.
   */
  @Override
  public long insertLink(GroupUserLinkEntity entity) {
    __db.beginTransaction();
    try {
      long _result = this.__insertionAdapterOfGroupUserLinkEntity.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }


  /**
   * All channels are written in one transaction; clashing channel rows are replaced, not
   * duplicated.
   */
  @Override
  public void insertChannels(List<ChannelEntity> channels) {
    __db.beginTransaction();
    try {
      this.__insertionAdapterOfChannelEntity.insert((Iterable) channels);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * A single chart is still wrapped in a transaction so a failed insert leaves nothing behind.
   */
  @Override
  public void insertChart(ChartEntity chart) {
    this.__db.beginTransaction();
    try {
      this.__insertionAdapterOfChartEntity.insert(chart);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  /**
   * handle returns the number of rows removed, 0 when no row has that id; _total just carries that
   * count out of the try block.
   */
  @Override
  public int delete(FeedEntity feedEntity) {
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=this.__deletionAdapterOfFeedEntity.handle(feedEntity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the number of rows changed, 0 when no stored row has the entity's id, so callers can
   * tell a missed update from a real one.
   */
  @Override
  public int update(FeedEntity feedEntity) {
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=this.__updateAdapterOfFeedEntity.handle(feedEntity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The shared statement is acquired before the transaction opens and released in finally after
   * endTransaction, so it goes back for reuse even when binding or execution throws.
   */
  @Override
  public void deleteLinks(String userId, int linkType, int groupType) {
    final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteLinks.acquire();
    __db.beginTransaction();
    try {
      if (userId == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, userId);
      }
      _stmt.bindLong(2, linkType);
      _stmt.bindLong(3, groupType);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      this.__preparedStmtOfDeleteLinks.release(_stmt);
    }
  }

  /**
   * Uses the same acquire, transaction, release order as deleteLinks.
   */
  @Override
  public void deleteAllChannels() {
    final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAllChannels.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      this.__preparedStmtOfDeleteAllChannels.release(_stmt);
    }
  }

  /**
   * Filters by id greater than fromId and by channel, then sorts by createTime newest first and
   * keeps at most size rows; for example fromId 100, size 20, channelId "c1" returns up to 20 c1
   * feeds with id above 100. SQLite treats a negative LIMIT as no limit. Runs without a
   * transaction.
   */
  @Override
  public List<FeedEntity> getFeedsPage(long fromId, int size, String channelId) {
    final String _sql = "SELECT * FROM feed WHERE id > ? AND channelId =? ORDER BY createTime DESC LIMIT ? ";
    // Acquires a pooled query sized for three arguments; it is released in finally after the
    // cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fromId);
    _argIndex = 2;
    if (channelId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, channelId);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, size);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are resolved once before the loop; getColumnIndexOrThrow throws if the
      // result lacks a named column.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("groupId");
      final int _cursorIndexOfGroupType = _cursor.getColumnIndexOrThrow("groupType");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfChannelId = _cursor.getColumnIndexOrThrow("channelId");
      final int _cursorIndexOfRequestId = _cursor.getColumnIndexOrThrow("requestId");
      // Presized to the row count; an empty result gives an empty list, never null.
      final List<FeedEntity> _result = new ArrayList<FeedEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FeedEntity feedEntity = new FeedEntity();
        feedEntity.setId(_cursor.getLong(_cursorIndexOfId));
        final String _tmpGroupId;
        _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        feedEntity.setGroupId(_tmpGroupId);
        final int _tmpGroupType;
        _tmpGroupType = _cursor.getInt(_cursorIndexOfGroupType);
        feedEntity.setGroupType(_tmpGroupType);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        feedEntity.setCreateTime(_tmpCreateTime);
        final String _tmpChannelId;
        _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        feedEntity.setChannelId(_tmpChannelId);
        final String _tmpRequestId;
        _tmpRequestId = _cursor.getString(_cursorIndexOfRequestId);
        // requestId goes into setDesc, mirroring the insert and update binds.
        feedEntity.setDesc(_tmpRequestId);
        _result.add(feedEntity);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every channel row in no set order, since the query has no ORDER BY.
   */
  @Override
  public List<ChannelEntity> getAllChannels() {
    final String _sql = "SELECT * FROM channel";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfChannelId = _cursor.getColumnIndexOrThrow("channel_id");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfChannelName = _cursor.getColumnIndexOrThrow("channelName");
      final int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow("iconUrl");
      final int _cursorIndexOfBgUrl = _cursor.getColumnIndexOrThrow("bgUrl");
      final int _cursorIndexOfSubTitle = _cursor.getColumnIndexOrThrow("subTitle");
      final int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("desc");
      final List<ChannelEntity> _result = new ArrayList<ChannelEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChannelEntity feedEntity = new ChannelEntity();
        final String _tmpChannelId;
        _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        feedEntity.setChannelId(_tmpChannelId);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        feedEntity.setType(_tmpType);
        final String _tmpChannelName;
        _tmpChannelName = _cursor.getString(_cursorIndexOfChannelName);
        feedEntity.setChannelName(_tmpChannelName);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfIconUrl);
        // fromJson decodes the stored text, undoing the toJson applied when the channel was
        // inserted.
        feedEntity.setIconUrl(converter.fromJson(_tmp));
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfBgUrl);
        feedEntity.setBgUrl(converter.fromJson(_tmp_1));
        final String _tmpSubTitle;
        _tmpSubTitle = _cursor.getString(_cursorIndexOfSubTitle);
        feedEntity.setSubTitle(_tmpSubTitle);
        final String _tmpDesc;
        _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
        feedEntity.setDesc(_tmpDesc);
        _result.add(feedEntity);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Only the first matching row is read; when nothing matches the result is null rather than an
   * empty entity.
   */
  @Override
  public ChannelEntity getChannelById(String channelId) {
    final String _sql = "SELECT * FROM channel where channel_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (channelId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, channelId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfChannelId = _cursor.getColumnIndexOrThrow("channel_id");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfChannelName = _cursor.getColumnIndexOrThrow("channelName");
      final int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow("iconUrl");
      final int _cursorIndexOfBgUrl = _cursor.getColumnIndexOrThrow("bgUrl");
      final int _cursorIndexOfSubTitle = _cursor.getColumnIndexOrThrow("subTitle");
      final int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("desc");
      final ChannelEntity _result;
      if(_cursor.moveToFirst()) {
        _result = new ChannelEntity();
        final String _tmpChannelId;
        _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        _result.setChannelId(_tmpChannelId);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _result.setType(_tmpType);
        final String _tmpChannelName;
        _tmpChannelName = _cursor.getString(_cursorIndexOfChannelName);
        _result.setChannelName(_tmpChannelName);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfIconUrl);
        _result.setIconUrl(converter.fromJson(_tmp));
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfBgUrl);
        _result.setBgUrl(converter.fromJson(_tmp_1));
        final String _tmpSubTitle;
        _tmpSubTitle = _cursor.getString(_cursorIndexOfSubTitle);
        _result.setSubTitle(_tmpSubTitle);
        final String _tmpDesc;
        _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
        _result.setDesc(_tmpDesc);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same first-row-or-null shape as getChannelById, applied to the chart table.
   */
  @Override
  public ChartEntity getChartById(String chartId) {
    final String _sql = "SELECT * FROM chart where chart_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (chartId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, chartId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfChartId = _cursor.getColumnIndexOrThrow("chart_id");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfCountTracks = _cursor.getColumnIndexOrThrow("countTracks");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfReleaseDate = _cursor.getColumnIndexOrThrow("releaseDate");
      final int _cursorIndexOfTimeCreated = _cursor.getColumnIndexOrThrow("timeCreated");
      final int _cursorIndexOfTimeUpdated = _cursor.getColumnIndexOrThrow("timeUpdated");
      final int _cursorIndexOfShareUrl = _cursor.getColumnIndexOrThrow("shareUrl");
      final ChartEntity _result;
      if (_cursor.moveToFirst()) {
        _result = new ChartEntity();
        final String _tmpChartId;
        _tmpChartId = _cursor.getString(_cursorIndexOfChartId);
        _result.setChartId(_tmpChartId);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        // The id column is read into setType, the reverse of the binding in the chart insertion
        // adapter.
        _result.setType(_tmpId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _result.setTitle(_tmpTitle);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _result.setDescription(_tmpDescription);
        final int _tmpCountTracks;
        _tmpCountTracks = _cursor.getInt(_cursorIndexOfCountTracks);
        // countTracks comes back through getInt into setCount, matching the bindLong of getCount
        // on insert.
        _result.setCount(_tmpCountTracks);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        _result.setStartTime(_tmpDuration);
        final long _tmpReleaseDate;
        _tmpReleaseDate = _cursor.getLong(_cursorIndexOfReleaseDate);
        _result.setEndTime(_tmpReleaseDate);
        final long _tmpTimeCreated;
        _tmpTimeCreated = _cursor.getLong(_cursorIndexOfTimeCreated);
        _result.setCreateTime(_tmpTimeCreated);
        final long _tmpTimeUpdated;
        _tmpTimeUpdated = _cursor.getLong(_cursorIndexOfTimeUpdated);
        _result.setUpdateTime(_tmpTimeUpdated);
        final String _tmpShareUrl;
        _tmpShareUrl = _cursor.getString(_cursorIndexOfShareUrl);
        _result.setExtra(_tmpShareUrl);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }


  /**
   * The IN list length changes with groupIds, so the SQL is built and compiled on every call
   * instead of using a shared statement. For example, groupIds ["a","b"] gives "... AND groupId IN
   * (?,?)", with userId at 1, linkType at 2, groupType at 3, "a" at 4 and "b" at 5. A null
   * groupIds throws NullPointerException at size().
   */
  @Override
  public void deleteLinksByIds(List<String> groupIds, String userId, int linkType, int groupType) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM group_user_link WHERE userId = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND linkType = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND groupType = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND groupId");
    _stringBuilder.append(" IN (");
    final int _inputSize = groupIds.size();
    // appendPlaceholders writes _inputSize comma-separated question marks, one per group id, so
    // the bind loop below must bind exactly that many values.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, linkType);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, groupType);
    // group ids are bound after the three fixed parameters
    _argIndex = 4;
    for (String _item : groupIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Building and binding happen before the transaction opens; only the delete itself runs inside
    // it.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Instance field initializers run before the constructor body, so the converter is set before
   * any adapter is built; the adapters reach it through the enclosing instance when bind runs.
   */
  private final UrlInfoConverter converter = new UrlInfoConverter();
}
