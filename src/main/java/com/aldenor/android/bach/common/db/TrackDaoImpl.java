package com.aldenor.android.bach.common.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EmptyResultSetException;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import com.aldenor.android.bach.common.db.converter.BitRateInfoConverter;
import com.aldenor.android.bach.common.db.converter.QualityConverter;
import com.aldenor.android.bach.common.db.converter.TagListConverter;
import com.aldenor.android.bach.common.db.converter.UrlInfoConverter;

import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO for the `track`, `group_user_link` and `track_artist` tables. Every write runs between
 * g() and h(), with i() reached only when the write did not throw.
 */
public class TrackDaoImpl extends TrackDao {
  /**
   * One converter instance per column kind serves insert, update and every read below, so both
   * directions use the same mapping.
   */
  private final TagListConverter aliasConverter = new TagListConverter();

  /**
   * Turns immersionImage and defaultBgPic into text with toJson for positions 16 and 17 of both
   * write adapters. Every reader turns that text back with fromJson, so one converter instance
   * covers both image columns in both directions.
   */
  private final UrlInfoConverter imageConverter = new UrlInfoConverter();

  /**
   * Maps the quality field to and from the text stored in the `quality` column through toName and
   * fromName. A null returned by toName is bound as NULL, and a NULL column reaches fromName as
   * null.
   */
  private final QualityConverter qualityConverter = new QualityConverter();

  /**
   * Shared by the three bitrate columns `hr`, `mr` and `lr`. A single toJson/fromJson pair must
   * therefore handle the values of getHr, getMr and getLr alike.
   */
  private final BitRateInfoConverter bitrateConverter = new BitRateInfoConverter();

  /**
   * Every adapter and statement below is created against this database. Each method's
   * beginTransaction, endTransaction, query and compileStatement call also goes to it.
   */
  private final RoomDatabase database;

  /**
   * insertEntities uses it to write a whole list. insertTrack uses it for one row and returns that
   * row's id, and insert(Track) forwards to insertTrack.
   */
  private final EntityInsertionAdapter trackInsertAdapter;

  /**
   * insertLinks uses it for a list of link rows and insertLink for a single row. Both return the
   * SQLite row ids of what they wrote.
   */
  private final EntityInsertionAdapter groupLinkInsertAdapter;

  /**
   * Only insertTrackArtist writes through this adapter.
   */
  private final EntityInsertionAdapter trackArtistInsertAdapter;

  /**
   * Used by deleteTrack, and through it by delete(Track). It deletes by track_id only.
   */
  private final EntityDeletionOrUpdateAdapter trackDeleteAdapter;

  /**
   * Used by updateTrack, and through it by update(Track).
   */
  private final EntityDeletionOrUpdateAdapter trackUpdateAdapter;

  /**
   * deleteLinks acquires this statement, binds its three parameters, runs it and releases it on
   * every call.
   */
  private final SharedSQLiteStatement deleteGroupLinksStatement;

  /**
   * deleteUserTrackLinks acquires this statement, binds only the user id, runs it and releases it
   * on every call.
   */
  private final SharedSQLiteStatement deleteLikedGroupLinksStatement;

  private final SharedSQLiteStatement deleteTrackByIdStatement;

  /**
   * deleteLocalTracks acquires this statement and runs it with nothing bound.
   */
  private final SharedSQLiteStatement deleteFromTracksStatement;

  /**
   * Only creates the adapter and statement objects. The SQL that each createQuery returns is used
   * later, when a method below acquires or runs them.
   */
  public TrackDaoImpl(RoomDatabase __db) {
    this.database = __db;
    // OR REPLACE means inserting a track whose key already exists overwrites the stored row with
    // all 26 columns.
    this.trackInsertAdapter = new EntityInsertionAdapter<Track>(__db) {
      // createQuery supplies the fixed SQL text. The bind method below fills its 26 parameters for
      // one Track at a time, so the adapter can be run repeatedly, once for each element of a
      // list.
      @Override
      public String createQuery() {
        // The 26 `?` follow this column list in order. Each bind position in the method below must
        // keep to it, e.g. position 19 is `quality` and position 24 is `from`.
        return "INSERT OR REPLACE INTO `track`(`track_id`,`name`,`alias`,`duration`,`timePublished`,`album_id`,`countComments`,`countShared`,`countCollected`,`countPlayed`,`isCollected`,`isExplicit`,`vid`,`shareUrl`,`immersionVid`,`immersionImage`,`defaultBgPic`,`size`,`quality`,`hr`,`mr`,`lr`,`urlPlayerInfo`,`from`,`createTime`,`updateTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Object fields are checked for null and bound as NULL when absent. Primitive fields go
      // straight to bindLong, so from this path only the object and converter columns can ever
      // hold NULL.
      @Override
      public void bind(SupportSQLiteStatement stmt, Track value) {
        if (value.getTrackId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTrackId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        // A null from the converter is handled like a null field, so `alias` may hold NULL.
        String _tmp = aliasConverter.toJson(value.getAlias());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        // duration and timePublished are bound as longs, and every reader fetches them with
        // getLong into long temporaries. Their full long range therefore reaches the setters
        // unchanged.
        stmt.bindLong(4, value.getDuration());
        stmt.bindLong(5, value.getTimePublished());
        if (value.getAlbumId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getAlbumId());
        }
        // All four counters are written with bindLong from their getters. Every reader below
        // fetches them with getInt into int temporaries before calling the setters.
        stmt.bindLong(7, value.getCountComment());
        stmt.bindLong(8, value.getCountShared());
        stmt.bindLong(9, value.getCountCollected());
        stmt.bindLong(10, value.getCountPlayed());
        // Booleans are stored as 1 or 0. Readers treat any non-zero value as true.
        final int _tmp_1 = value.isCollected() ? 1 : 0;
        stmt.bindLong(11, _tmp_1);
        final int _tmp_2 = value.isExplicit() ? 1 : 0;
        stmt.bindLong(12, _tmp_2);
        if (value.getVid() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getVid());
        }
        if (value.getShareUrl() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getShareUrl());
        }
        if (value.getImmersionVid() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getImmersionVid());
        }
        // `immersionImage` (16) and `defaultBgPic` (17) share the image converter; readers decode
        // both with its fromJson.
        final String _tmp_3 = imageConverter.toJson(value.getImmersionImage());
        if (_tmp_3 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp_3);
        }
        final String _tmp_4 = imageConverter.toJson(value.getDefaultBgPic());
        if (_tmp_4 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, _tmp_4);
        }
        // Position 18 is the `size` column, but it carries getSyncTime. Every reader puts `size`
        // back through setSyncTime, so the column name and the field name differ while the value
        // still round-trips.
        stmt.bindLong(18, value.getSyncTime());
        final String _tmp_5 = qualityConverter.toName(value.getQuality());
        if (_tmp_5 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, _tmp_5);
        }
        // Positions 20–22 (`hr`, `mr`, `lr`) all go through the bitrate converter.
        final String _tmp_6 = bitrateConverter.toJson(value.getHr());
        if (_tmp_6 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, _tmp_6);
        }
        final String _tmp_7 = bitrateConverter.toJson(value.getMr());
        if (_tmp_7 == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, _tmp_7);
        }
        final String _tmp_8 = bitrateConverter.toJson(value.getLr());
        if (_tmp_8 == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, _tmp_8);
        }
        // Position 23, `urlPlayerInfo`, holds getExtraInfo as plain text with no converter.
        // Readers return it through setExtraInfo.
        if (value.getExtraInfo() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getExtraInfo());
        }
        // The last three columns (`from`, `createTime`, `updateTime`) are primitives and are never
        // bound as NULL.
        stmt.bindLong(24, value.getState());
        stmt.bindLong(25, value.getCreateTime());
        // `updateTime` is filled from getModifyTime. observeTracksBefore filters and orders on
        // this column, so its paging follows each track's modify time as last written.
        stmt.bindLong(26, value.getModifyTime());
      }
    };
    // groupId and userId may be bound as NULL. groupType, linkType and createTime are primitives.
    this.groupLinkInsertAdapter = new EntityInsertionAdapter<GroupUserLinkEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `group_user_link`(`groupId`,`groupType`,`userId`,`linkType`,`createTime`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupUserLinkEntity value) {
        if (value.getGroupId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getGroupId());
        }
        // groupType goes to position 2 and linkType to position 4. This follows the column list in
        // createQuery, not the order in which the delete statements name them.
        stmt.bindLong(2, value.getGroupType());
        if (value.getUserId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUserId());
        }
        stmt.bindLong(4, value.getLinkType());
        // This `createTime` is the value that getLinkedTracks and getTracksPage sort on, newest
        // first. A link row replaced through OR REPLACE takes the new createTime.
        stmt.bindLong(5, value.getCreateTime());
      }
    };
    // Both columns are nullable strings. OR REPLACE overwrites a pair that already exists.
    this.trackArtistInsertAdapter = new EntityInsertionAdapter<TrackArtistEntity>(__db) {
      @Override
      public String createQuery() {
        // Each row pairs one track id with one artist id. Nothing in this class reads
        // `track_artist` back.
        return "INSERT OR REPLACE INTO `track_artist`(`trackId`,`artistId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TrackArtistEntity value) {
        if (value.getTrackId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTrackId());
        }
        if (value.getArtistId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getArtistId());
        }
      }
    };
    // Only the key is bound, so every other field of the passed Track is ignored when deleting.
    this.trackDeleteAdapter = new EntityDeletionOrUpdateAdapter<Track>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `track` WHERE `track_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Track value) {
        // With a null id the WHERE clause compares against NULL, which matches no row. handle then
        // reports 0 and nothing is deleted.
        if (value.getTrackId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTrackId());
        }
      }
    };
    // The bind order below repeats the insert adapter's positions 1–26 and then adds the key for
    // the WHERE clause.
    this.trackUpdateAdapter = new EntityDeletionOrUpdateAdapter<Track>(__db) {
      // createQuery below lists the same 26 columns as the insert adapter, in the same order,
      // followed by the key for the WHERE clause.
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict fail the statement. The insert adapter instead uses
        // OR REPLACE, which overwrites the clashing row.
        return "UPDATE OR ABORT `track` SET `track_id` = ?,`name` = ?,`alias` = ?,`duration` = ?,`timePublished` = ?,`album_id` = ?,`countComments` = ?,`countShared` = ?,`countCollected` = ?,`countPlayed` = ?,`isCollected` = ?,`isExplicit` = ?,`vid` = ?,`shareUrl` = ?,`immersionVid` = ?,`immersionImage` = ?,`defaultBgPic` = ?,`size` = ?,`quality` = ?,`hr` = ?,`mr` = ?,`lr` = ?,`urlPlayerInfo` = ?,`from` = ?,`createTime` = ?,`updateTime` = ? WHERE `track_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Track value) {
        // Bind positions 1–26 must stay identical to the insert adapter's. The two lists are kept
        // in step by hand.
        if (value.getTrackId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTrackId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        String _tmp = aliasConverter.toJson(value.getAlias());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        stmt.bindLong(4, value.getDuration());
        stmt.bindLong(5, value.getTimePublished());
        if (value.getAlbumId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getAlbumId());
        }
        stmt.bindLong(7, value.getCountComment());
        stmt.bindLong(8, value.getCountShared());
        stmt.bindLong(9, value.getCountCollected());
        stmt.bindLong(10, value.getCountPlayed());
        final int _tmp_1 = value.isCollected() ? 1 : 0;
        stmt.bindLong(11, _tmp_1);
        final int _tmp_2 = value.isExplicit() ? 1 : 0;
        stmt.bindLong(12, _tmp_2);
        if (value.getVid() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getVid());
        }
        if (value.getShareUrl() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getShareUrl());
        }
        if (value.getImmersionVid() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getImmersionVid());
        }
        final String _tmp_3 = imageConverter.toJson(value.getImmersionImage());
        if (_tmp_3 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp_3);
        }
        final String _tmp_4 = imageConverter.toJson(value.getDefaultBgPic());
        if (_tmp_4 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, _tmp_4);
        }
        // As in the insert adapter, the `size` column receives getSyncTime here.
        stmt.bindLong(18, value.getSyncTime());
        final String _tmp_5 = qualityConverter.toName(value.getQuality());
        if (_tmp_5 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, _tmp_5);
        }
        final String _tmp_6 = bitrateConverter.toJson(value.getHr());
        if (_tmp_6 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, _tmp_6);
        }
        final String _tmp_7 = bitrateConverter.toJson(value.getMr());
        if (_tmp_7 == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, _tmp_7);
        }
        final String _tmp_8 = bitrateConverter.toJson(value.getLr());
        if (_tmp_8 == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, _tmp_8);
        }
        if (value.getExtraInfo() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getExtraInfo());
        }
        // Position 24, `from`, takes getState, as it does in the insert adapter. The `from` = 1
        // filters in deleteLocalTracks, countTracks and observeTracksBefore therefore select
        // tracks whose stored state is 1.
        stmt.bindLong(24, value.getState());
        stmt.bindLong(25, value.getCreateTime());
        stmt.bindLong(26, value.getModifyTime());
        // Parameter 27 repeats the key from parameter 1. The row is found by the track's current
        // `track_id` and written back with the same value, so this update cannot change a track's
        // key.
        if (value.getTrackId() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getTrackId());
        }
      }
    };
    // Takes three parameters in the order userId, linkType, groupType. A null userId matches no
    // row, so deleteLinks then deletes nothing.
    this.deleteGroupLinksStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM group_user_link WHERE userId = ? AND linkType = ? AND groupType = ?";
      }
    };
    // The same delete as deleteLinks with linkType 1 and groupType 0, with only userId bound.
    this.deleteLikedGroupLinksStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM group_user_link WHERE userId = ? AND linkType = 1 AND groupType = 0";
      }
    };
    // Has one parameter, the track id, compared with the qualified column track.track_id. It would
    // delete the same rows that trackDeleteAdapter deletes for a Track carrying that id.
    this.deleteTrackByIdStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM track where track.track_id = ? ";
      }
    };
    // Takes no parameters, so deleteLocalTracks binds nothing before running it.
    this.deleteFromTracksStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // `from` is back-quoted because FROM is an SQL keyword; without the quotes the statement
        // would not parse. The same quoting appears in every query that names this column.
        return "DELETE FROM track WHERE `from` = 1";
      }
    };
  }

  /**
   * An empty list leaves the table unchanged and still commits. Because the adapter's SQL is OR
   * REPLACE, a row that clashes with a uniqueness constraint is replaced rather than causing an
   * error.
   */
  @Override
  public void insertEntities(List<? extends Track> tracks) {
    // The insert runs between g() and h(). h() sits in finally so it runs even when the insert
    // throws, and i() is then skipped.
    database.beginTransaction();
    try {
      // The whole list is written inside one g()/h() bracket rather than one bracket per element.
      this.trackInsertAdapter.insert(tracks);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Returns the SQLite row id of the written row, as produced by insertAndReturnId. insert(Track)
   * forwards here, so both entry points give the same id.
   */
  public long insertTrack(Track track) {
    database.beginTransaction();
    try {
      long _result = this.trackInsertAdapter.insertAndReturnId(track);
      database.setTransactionSuccessful();
      // The value is returned from inside try, but the finally block still calls endTransaction
      // before the caller receives it.
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Returns one row id per element, in the list's order. An empty input gives an empty list of ids
   * and writes nothing.
   */
  @Override
  public List<Long> insertLinks(List<GroupUserLinkEntity> values) {
    database.beginTransaction();
    try {
      List<Long> _result = this.groupLinkInsertAdapter.insertAndReturnIdsList(values);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Returns the row id of the single link row written. Because of OR REPLACE, a clash with a
   * uniqueness constraint replaces the old row rather than failing.
   */
  @Override
  public long insertLink(GroupUserLinkEntity value) {
    database.beginTransaction();
    try {
      long _result = this.groupLinkInsertAdapter.insertAndReturnId(value);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Returns nothing, so the caller cannot learn the row id. A failure propagates as an exception
   * after endTransaction has run without a commit.
   */
  @Override
  public void insertTrackArtist(TrackArtistEntity value) {
    database.beginTransaction();
    try {
      this.trackArtistInsertAdapter.insert(value);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * These three overrides hand the track on to the named methods below.
   */
  @Override
  public int delete(Track obj) {
    // Returns the number of rows deleteTrack removed, which is 0 when no stored row has that
    // track_id.
    return deleteTrack((Track) obj);
  }

  @Override
  public int update(Track obj) {
    // Returns the number of rows updateTrack changed, which is 0 when the track's id is not
    // stored.
    return updateTrack((Track) obj);
  }

  @Override
  public long insert(Track obj) {
    // Returns the row id that insertTrack obtained from the insert adapter.
    return insertTrack((Track) obj);
  }

  /**
   * The delete is matched on `track_id` alone. The int from the adapter is returned unchanged,
   * starting from 0.
   */
  public int deleteTrack(Track track) {
    database.beginTransaction();
    try {
      // Starting the total at 0 and adding one handle result gives exactly that handle's count,
      // the number of rows the DELETE affected.
      int _total = 0;
      _total += this.trackDeleteAdapter.handle(track);
      database.setTransactionSuccessful();
      return _total;
    } finally {
      database.endTransaction();
    }
  }

  /**
   * The int from the adapter is returned unchanged, starting from 0. Updating a track whose key is
   * not stored leaves the table as it was.
   */
  public int updateTrack(Track track) {
    database.beginTransaction();
    try {
      int _total = 0;
      // handle runs the UPDATE and yields the number of rows it changed. A result of 0 means no
      // row had that track_id, and no new row is created in that case.
      _total += this.trackUpdateAdapter.handle(track);
      database.setTransactionSuccessful();
      return _total;
    } finally {
      database.endTransaction();
    }
  }

  /**
   * A null userId binds NULL, and `userId = NULL` matches nothing, so the call then deletes
   * nothing and raises no error.
   */
  @Override
  public void deleteLinks(String userId, int linkType, int groupType) {
    // The statement is obtained before g() and must be handed back through a(_stmt) in the finally
    // below.
    final SupportSQLiteStatement _stmt = deleteGroupLinksStatement.acquire();
    database.beginTransaction();
    try {
      if (userId == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, userId);
      }
      // Parameter order follows the SQL: userId, then linkType, then groupType.
      _stmt.bindLong(2, linkType);
      _stmt.bindLong(3, groupType);
      // The number of deleted rows returned by executeUpdateDelete is dropped, so callers cannot
      // tell whether anything was removed.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      // The statement is handed back after h(), on both the normal and the exception path.
      deleteGroupLinksStatement.release(_stmt);
    }
  }

  /**
   * Removes one user's link rows that have linkType 1 and groupType 0. This is the same set that
   * deleteLinks(userId, 1, 0) removes.
   */
  @Override
  public void deleteUserTrackLinks(String userId) {
    // userId is the only parameter. linkType and groupType are fixed in the SQL text.
    final SupportSQLiteStatement _stmt = deleteLikedGroupLinksStatement.acquire();
    database.beginTransaction();
    try {
      if (userId == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, userId);
      }
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteLikedGroupLinksStatement.release(_stmt);
    }
  }

  /**
   * Removes every track whose `from` column is 1, the state value written at bind position 24.
   * Rows with any other state remain.
   */
  @Override
  public void deleteLocalTracks() {
    // Nothing is bound, because the `from` value is part of the SQL text.
    final SupportSQLiteStatement _stmt = deleteFromTracksStatement.acquire();
    database.beginTransaction();
    try {
      // The count of deleted rows is not returned.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteFromTracksStatement.release(_stmt);
    }
  }

  /**
   * Because the join yields one result row per matching link, a track with several link rows for
   * the same user and linkType appears once per such row. The unqualified groupType resolves to
   * the link table, since `track` has no column of that name.
   */
  @Override
  public List<Track> getLinkedTracks(String userId, int linkType) {
    // The WHERE clause tests columns of `c`, so tracks without a matching link row are dropped
    // even though the join is LEFT. Newest links (largest createTime) come first.
    final String _sql = "SELECT t.* FROM track  as t LEFT JOIN group_user_link AS c  ON t.track_id = c.groupId WHERE c.userId = ? AND c.linkType = ? AND groupType=0 ORDER BY c.createTime DESC";
    // The count passed with the SQL equals its number of `?` placeholders. Adding a placeholder
    // requires raising it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // Null takes the one-argument form. In SQL `userId = NULL` matches no row, so a null userId
    // yields an empty list.
    if (userId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, userId);
    }
    // linkType is the second placeholder and is bound as a long, although the parameter is an int.
    _statement.bindLong(2, linkType);
    // The query runs without a transaction. The cursor it returns is closed in the finally block
    // below, together with the pooled statement.
    final Cursor _cursor = database.query(_statement);
    try {
      // Indices are looked up by column name, so the physical column order of `track` does not
      // matter here. A missing column throws IllegalArgumentException before any row is read.
      final int _cursorIndexOfTrackId = _cursor.getColumnIndexOrThrow("track_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfAlias = _cursor.getColumnIndexOrThrow("alias");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfTimePublished = _cursor.getColumnIndexOrThrow("timePublished");
      final int _cursorIndexOfAlbumId = _cursor.getColumnIndexOrThrow("album_id");
      final int _cursorIndexOfCountComments = _cursor.getColumnIndexOrThrow("countComments");
      final int _cursorIndexOfCountShared = _cursor.getColumnIndexOrThrow("countShared");
      final int _cursorIndexOfCountCollected = _cursor.getColumnIndexOrThrow("countCollected");
      final int _cursorIndexOfCountPlayed = _cursor.getColumnIndexOrThrow("countPlayed");
      final int _cursorIndexOfIsCollected = _cursor.getColumnIndexOrThrow("isCollected");
      final int _cursorIndexOfIsExplicit = _cursor.getColumnIndexOrThrow("isExplicit");
      final int _cursorIndexOfVid = _cursor.getColumnIndexOrThrow("vid");
      final int _cursorIndexOfShareUrl = _cursor.getColumnIndexOrThrow("shareUrl");
      final int _cursorIndexOfImmersionVid = _cursor.getColumnIndexOrThrow("immersionVid");
      final int _cursorIndexOfImmersionImage = _cursor.getColumnIndexOrThrow("immersionImage");
      final int _cursorIndexOfDefaultBgPic = _cursor.getColumnIndexOrThrow("defaultBgPic");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      final int _cursorIndexOfQuality = _cursor.getColumnIndexOrThrow("quality");
      final int _cursorIndexOfHr = _cursor.getColumnIndexOrThrow("hr");
      final int _cursorIndexOfMr = _cursor.getColumnIndexOrThrow("mr");
      final int _cursorIndexOfLr = _cursor.getColumnIndexOrThrow("lr");
      final int _cursorIndexOfUrlPlayerInfo = _cursor.getColumnIndexOrThrow("urlPlayerInfo");
      final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      // The list is presized to the row count, so an empty result gives an empty list, never null.
      final List<Track> _result = new ArrayList<Track>(_cursor.getCount());
      // moveToNext starts before the first row, so the loop visits each row once and is skipped
      // entirely on an empty result.
      while(_cursor.moveToNext()) {
        final Track _item;
        final String _tmp;
        // Setter overloads are chosen by the static type of each temporary (String, long, int,
        // boolean, or a converter result). Changing a temporary's type sends the value to a
        // different overload.
        _tmp = _cursor.getString(_cursorIndexOfTrackId);
        // A fresh Track is made for every row and filled field by field through setters. Any Track
        // field with no column here keeps whatever Track's constructor sets.
        _item = new Track();
        _item.setTrackId(_tmp);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmp_1);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfAlias);
        // When `alias` is NULL, getString returns null and that null is passed to fromJson. What
        // the field then holds depends on the converter.
        _item.setAlias(aliasConverter.fromJson(_tmp_2));
        final long _tmp_4;
        _tmp_4 = _cursor.getLong(_cursorIndexOfDuration);
        _item.setDuration(_tmp_4);
        final long _tmp_5;
        _tmp_5 = _cursor.getLong(_cursorIndexOfTimePublished);
        _item.setTimePublished(_tmp_5);
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfAlbumId);
        _item.setAlbumId(_tmp_6);
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfCountComments);
        _item.setCountComment(_tmp_7);
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfCountShared);
        _item.setCountShared(_tmp_8);
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfCountCollected);
        _item.setCountCollected(_tmp_9);
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfCountPlayed);
        _item.setCountPlayed(_tmp_10);
        final boolean _tmp_11;
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfIsCollected);
        // Any non-zero stored value reads back as true. The writers only ever store 1 or 0.
        _tmp_11 = _tmp_12 != 0;
        _item.setCollected(_tmp_11);
        final boolean _tmp_13;
        final int _tmp_14;
        _tmp_14 = _cursor.getInt(_cursorIndexOfIsExplicit);
        _tmp_13 = _tmp_14 != 0;
        _item.setExplicit(_tmp_13);
        final String _tmp_15;
        _tmp_15 = _cursor.getString(_cursorIndexOfVid);
        _item.setVid(_tmp_15);
        final String _tmp_16;
        _tmp_16 = _cursor.getString(_cursorIndexOfShareUrl);
        _item.setShareUrl(_tmp_16);
        final String _tmp_17;
        _tmp_17 = _cursor.getString(_cursorIndexOfImmersionVid);
        _item.setImmersionVid(_tmp_17);
        final String _tmp_18;
        _tmp_18 = _cursor.getString(_cursorIndexOfImmersionImage);
        // Both image columns decode through imageConverter.fromJson, matching the toJson used for
        // positions 16 and 17 on write.
        _item.setImmersionImage(imageConverter.fromJson(_tmp_18));
        final String _tmp_20;
        _tmp_20 = _cursor.getString(_cursorIndexOfDefaultBgPic);
        _item.setDefaultBgPic(imageConverter.fromJson(_tmp_20));
        final long _tmp_22;
        _tmp_22 = _cursor.getLong(_cursorIndexOfSize);
        // The `size` column is read back into syncTime, the inverse of bind position 18.
        _item.setSyncTime(_tmp_22);
        final String _tmp_23;
        _tmp_23 = _cursor.getString(_cursorIndexOfQuality);
        // Each converter's from-method must invert the to-method used for the same column on
        // insert and update. Otherwise a round trip changes the value.
        _item.setQuality(qualityConverter.fromName(_tmp_23));
        final String _tmp_25;
        _tmp_25 = _cursor.getString(_cursorIndexOfHr);
        // hr, mr and lr each decode with the same bitrate converter instance that encoded them.
        _item.setHr(bitrateConverter.fromJson(_tmp_25));
        final String _tmp_27;
        _tmp_27 = _cursor.getString(_cursorIndexOfMr);
        _item.setMr(bitrateConverter.fromJson(_tmp_27));
        final String _tmp_29;
        _tmp_29 = _cursor.getString(_cursorIndexOfLr);
        _item.setLr(bitrateConverter.fromJson(_tmp_29));
        final String _tmp_31;
        _tmp_31 = _cursor.getString(_cursorIndexOfUrlPlayerInfo);
        // `urlPlayerInfo` goes back to extraInfo, the inverse of bind position 23.
        _item.setExtraInfo(_tmp_31);
        final int _tmp_32;
        _tmp_32 = _cursor.getInt(_cursorIndexOfFrom);
        // `from` goes back to state, the inverse of bind position 24.
        _item.setState(_tmp_32);
        final long _tmp_33;
        _tmp_33 = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmp_33);
        final long _tmp_34;
        _tmp_34 = _cursor.getLong(_cursorIndexOfUpdateTime);
        // `updateTime` goes back to modifyTime, the inverse of bind position 26.
        _item.setModifyTime(_tmp_34);
        // Rows are appended in cursor order, so the list keeps the query's ORDER BY c.createTime
        // DESC.
        _result.add(_item);
      }
      // The list is complete before finally closes the cursor and releases the statement, so none
      // of the returned Track objects depend on the cursor.
      return _result;
    } finally {
      // The cursor is closed and b() is called on the statement in finally, whether the loop
      // finishes or throws partway.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Uses the same join, filter, ordering and row mapping as getLinkedTracks, with an added limit.
   * Only the first limit rows, ordered by newest link createTime, are kept.
   */
  @Override
  public List<Track> getTracksPage(String userId, int linkType, int limit) {
    // In SQLite a negative LIMIT removes the cap and 0 returns no rows. Otherwise this is the same
    // query as getLinkedTracks, truncated.
    final String _sql = "SELECT t.* FROM track  as t  LEFT JOIN group_user_link AS c ON t.track_id = c.groupId WHERE c.userId = ? AND c.linkType = ? AND groupType=0 ORDER BY c.createTime DESC LIMIT ?";
    // The SQL has three placeholders: userId, linkType and the limit.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    if (userId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, userId);
    }
    _statement.bindLong(2, linkType);
    // limit is bound as a long at position 3, after userId and linkType.
    _statement.bindLong(3, limit);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfTrackId = _cursor.getColumnIndexOrThrow("track_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfAlias = _cursor.getColumnIndexOrThrow("alias");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfTimePublished = _cursor.getColumnIndexOrThrow("timePublished");
      final int _cursorIndexOfAlbumId = _cursor.getColumnIndexOrThrow("album_id");
      final int _cursorIndexOfCountComments = _cursor.getColumnIndexOrThrow("countComments");
      final int _cursorIndexOfCountShared = _cursor.getColumnIndexOrThrow("countShared");
      final int _cursorIndexOfCountCollected = _cursor.getColumnIndexOrThrow("countCollected");
      final int _cursorIndexOfCountPlayed = _cursor.getColumnIndexOrThrow("countPlayed");
      final int _cursorIndexOfIsCollected = _cursor.getColumnIndexOrThrow("isCollected");
      final int _cursorIndexOfIsExplicit = _cursor.getColumnIndexOrThrow("isExplicit");
      final int _cursorIndexOfVid = _cursor.getColumnIndexOrThrow("vid");
      final int _cursorIndexOfShareUrl = _cursor.getColumnIndexOrThrow("shareUrl");
      final int _cursorIndexOfImmersionVid = _cursor.getColumnIndexOrThrow("immersionVid");
      final int _cursorIndexOfImmersionImage = _cursor.getColumnIndexOrThrow("immersionImage");
      final int _cursorIndexOfDefaultBgPic = _cursor.getColumnIndexOrThrow("defaultBgPic");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      final int _cursorIndexOfQuality = _cursor.getColumnIndexOrThrow("quality");
      final int _cursorIndexOfHr = _cursor.getColumnIndexOrThrow("hr");
      final int _cursorIndexOfMr = _cursor.getColumnIndexOrThrow("mr");
      final int _cursorIndexOfLr = _cursor.getColumnIndexOrThrow("lr");
      final int _cursorIndexOfUrlPlayerInfo = _cursor.getColumnIndexOrThrow("urlPlayerInfo");
      final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      // The initial capacity comes from getCount, which already reflects the LIMIT.
      final List<Track> _result = new ArrayList<Track>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Track _item;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfTrackId);
        _item = new Track();
        _item.setTrackId(_tmp);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmp_1);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfAlias);
        _item.setAlias(aliasConverter.fromJson(_tmp_2));
        final long _tmp_4;
        _tmp_4 = _cursor.getLong(_cursorIndexOfDuration);
        _item.setDuration(_tmp_4);
        final long _tmp_5;
        _tmp_5 = _cursor.getLong(_cursorIndexOfTimePublished);
        _item.setTimePublished(_tmp_5);
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfAlbumId);
        _item.setAlbumId(_tmp_6);
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfCountComments);
        _item.setCountComment(_tmp_7);
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfCountShared);
        _item.setCountShared(_tmp_8);
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfCountCollected);
        _item.setCountCollected(_tmp_9);
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfCountPlayed);
        _item.setCountPlayed(_tmp_10);
        final boolean _tmp_11;
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfIsCollected);
        _tmp_11 = _tmp_12 != 0;
        _item.setCollected(_tmp_11);
        final boolean _tmp_13;
        final int _tmp_14;
        _tmp_14 = _cursor.getInt(_cursorIndexOfIsExplicit);
        _tmp_13 = _tmp_14 != 0;
        _item.setExplicit(_tmp_13);
        final String _tmp_15;
        _tmp_15 = _cursor.getString(_cursorIndexOfVid);
        _item.setVid(_tmp_15);
        final String _tmp_16;
        _tmp_16 = _cursor.getString(_cursorIndexOfShareUrl);
        _item.setShareUrl(_tmp_16);
        final String _tmp_17;
        _tmp_17 = _cursor.getString(_cursorIndexOfImmersionVid);
        _item.setImmersionVid(_tmp_17);
        final String _tmp_18;
        _tmp_18 = _cursor.getString(_cursorIndexOfImmersionImage);
        _item.setImmersionImage(imageConverter.fromJson(_tmp_18));
        final String _tmp_20;
        _tmp_20 = _cursor.getString(_cursorIndexOfDefaultBgPic);
        _item.setDefaultBgPic(imageConverter.fromJson(_tmp_20));
        final long _tmp_22;
        _tmp_22 = _cursor.getLong(_cursorIndexOfSize);
        _item.setSyncTime(_tmp_22);
        final String _tmp_23;
        _tmp_23 = _cursor.getString(_cursorIndexOfQuality);
        _item.setQuality(qualityConverter.fromName(_tmp_23));
        final String _tmp_25;
        _tmp_25 = _cursor.getString(_cursorIndexOfHr);
        _item.setHr(bitrateConverter.fromJson(_tmp_25));
        final String _tmp_27;
        _tmp_27 = _cursor.getString(_cursorIndexOfMr);
        _item.setMr(bitrateConverter.fromJson(_tmp_27));
        final String _tmp_29;
        _tmp_29 = _cursor.getString(_cursorIndexOfLr);
        _item.setLr(bitrateConverter.fromJson(_tmp_29));
        final String _tmp_31;
        _tmp_31 = _cursor.getString(_cursorIndexOfUrlPlayerInfo);
        _item.setExtraInfo(_tmp_31);
        final int _tmp_32;
        _tmp_32 = _cursor.getInt(_cursorIndexOfFrom);
        _item.setState(_tmp_32);
        final long _tmp_33;
        _tmp_33 = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmp_33);
        final long _tmp_34;
        _tmp_34 = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.setModifyTime(_tmp_34);
        _result.add(_item);
      }
      // When limit is positive, the list holds at most limit tracks.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Selects every column with SELECT * instead of t.*, but maps the row with the same
   * getColumnIndexOrThrow lookups as the list readers.
   */
  @Override
  public Track getTrackById(String trackId) {
    final String _sql = "SELECT * FROM track WHERE track_id = ?";
    // The SQL has one placeholder, the track id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null trackId likewise matches no row, and the method then returns null.
    if (trackId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, trackId);
    }
    final Cursor _cursor = database.query(_statement);
    try {
      // The column lookups run even when no row matches. A missing column therefore throws before
      // the null-result branch is reached.
      final int _cursorIndexOfTrackId = _cursor.getColumnIndexOrThrow("track_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfAlias = _cursor.getColumnIndexOrThrow("alias");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfTimePublished = _cursor.getColumnIndexOrThrow("timePublished");
      final int _cursorIndexOfAlbumId = _cursor.getColumnIndexOrThrow("album_id");
      final int _cursorIndexOfCountComments = _cursor.getColumnIndexOrThrow("countComments");
      final int _cursorIndexOfCountShared = _cursor.getColumnIndexOrThrow("countShared");
      final int _cursorIndexOfCountCollected = _cursor.getColumnIndexOrThrow("countCollected");
      final int _cursorIndexOfCountPlayed = _cursor.getColumnIndexOrThrow("countPlayed");
      final int _cursorIndexOfIsCollected = _cursor.getColumnIndexOrThrow("isCollected");
      final int _cursorIndexOfIsExplicit = _cursor.getColumnIndexOrThrow("isExplicit");
      final int _cursorIndexOfVid = _cursor.getColumnIndexOrThrow("vid");
      final int _cursorIndexOfShareUrl = _cursor.getColumnIndexOrThrow("shareUrl");
      final int _cursorIndexOfImmersionVid = _cursor.getColumnIndexOrThrow("immersionVid");
      final int _cursorIndexOfImmersionImage = _cursor.getColumnIndexOrThrow("immersionImage");
      final int _cursorIndexOfDefaultBgPic = _cursor.getColumnIndexOrThrow("defaultBgPic");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      final int _cursorIndexOfQuality = _cursor.getColumnIndexOrThrow("quality");
      final int _cursorIndexOfHr = _cursor.getColumnIndexOrThrow("hr");
      final int _cursorIndexOfMr = _cursor.getColumnIndexOrThrow("mr");
      final int _cursorIndexOfLr = _cursor.getColumnIndexOrThrow("lr");
      final int _cursorIndexOfUrlPlayerInfo = _cursor.getColumnIndexOrThrow("urlPlayerInfo");
      final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      // Declared final and assigned in exactly one branch of the if below.
      final Track _result;
      // Only the first row is read. With no row the result is null rather than an exception.
      if(_cursor.moveToFirst()) {
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfTrackId);
        // The Track is built from the first row only. If several rows shared the id, the others
        // would be ignored.
        _result = new Track();
        _result.setTrackId(_tmp);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmp_1);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfAlias);
        _result.setAlias(aliasConverter.fromJson(_tmp_2));
        final long _tmp_4;
        _tmp_4 = _cursor.getLong(_cursorIndexOfDuration);
        _result.setDuration(_tmp_4);
        final long _tmp_5;
        _tmp_5 = _cursor.getLong(_cursorIndexOfTimePublished);
        _result.setTimePublished(_tmp_5);
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfAlbumId);
        _result.setAlbumId(_tmp_6);
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfCountComments);
        _result.setCountComment(_tmp_7);
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfCountShared);
        _result.setCountShared(_tmp_8);
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfCountCollected);
        _result.setCountCollected(_tmp_9);
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfCountPlayed);
        _result.setCountPlayed(_tmp_10);
        final boolean _tmp_11;
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfIsCollected);
        _tmp_11 = _tmp_12 != 0;
        _result.setCollected(_tmp_11);
        final boolean _tmp_13;
        final int _tmp_14;
        _tmp_14 = _cursor.getInt(_cursorIndexOfIsExplicit);
        _tmp_13 = _tmp_14 != 0;
        _result.setExplicit(_tmp_13);
        final String _tmp_15;
        _tmp_15 = _cursor.getString(_cursorIndexOfVid);
        _result.setVid(_tmp_15);
        final String _tmp_16;
        _tmp_16 = _cursor.getString(_cursorIndexOfShareUrl);
        _result.setShareUrl(_tmp_16);
        final String _tmp_17;
        _tmp_17 = _cursor.getString(_cursorIndexOfImmersionVid);
        _result.setImmersionVid(_tmp_17);
        final String _tmp_18;
        _tmp_18 = _cursor.getString(_cursorIndexOfImmersionImage);
        _result.setImmersionImage(imageConverter.fromJson(_tmp_18));
        final String _tmp_20;
        _tmp_20 = _cursor.getString(_cursorIndexOfDefaultBgPic);
        _result.setDefaultBgPic(imageConverter.fromJson(_tmp_20));
        final long _tmp_22;
        _tmp_22 = _cursor.getLong(_cursorIndexOfSize);
        _result.setSyncTime(_tmp_22);
        final String _tmp_23;
        _tmp_23 = _cursor.getString(_cursorIndexOfQuality);
        _result.setQuality(qualityConverter.fromName(_tmp_23));
        final String _tmp_25;
        _tmp_25 = _cursor.getString(_cursorIndexOfHr);
        _result.setHr(bitrateConverter.fromJson(_tmp_25));
        final String _tmp_27;
        _tmp_27 = _cursor.getString(_cursorIndexOfMr);
        _result.setMr(bitrateConverter.fromJson(_tmp_27));
        final String _tmp_29;
        _tmp_29 = _cursor.getString(_cursorIndexOfLr);
        _result.setLr(bitrateConverter.fromJson(_tmp_29));
        final String _tmp_31;
        _tmp_31 = _cursor.getString(_cursorIndexOfUrlPlayerInfo);
        _result.setExtraInfo(_tmp_31);
        final int _tmp_32;
        _tmp_32 = _cursor.getInt(_cursorIndexOfFrom);
        _result.setState(_tmp_32);
        final long _tmp_33;
        _tmp_33 = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.setCreateTime(_tmp_33);
        final long _tmp_34;
        _tmp_34 = _cursor.getLong(_cursorIndexOfUpdateTime);
        _result.setModifyTime(_tmp_34);
      } else {
        // With no row, null is returned, so callers must check the result before using it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Joins `track_playlist`, which no method in this class writes. A track listed several times in
   * one playlist comes back once per listing, in descending sortIndex order.
   */
  @Override
  public List<Track> getTracksByPlaylistId(String playlistId) {
    // Rows come back in descending sortIndex, largest first. The same LEFT-JOIN-with-WHERE rule
    // drops tracks not in the playlist.
    final String _sql = "SELECT t.* FROM track  as t  LEFT JOIN track_playlist AS c ON t.track_id = c.trackId WHERE c.playlistId = ? ORDER BY c.sortIndex DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (playlistId == null) {
      // A null playlistId matches no row and yields an empty list.
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, playlistId);
    }
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfTrackId = _cursor.getColumnIndexOrThrow("track_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfAlias = _cursor.getColumnIndexOrThrow("alias");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfTimePublished = _cursor.getColumnIndexOrThrow("timePublished");
      final int _cursorIndexOfAlbumId = _cursor.getColumnIndexOrThrow("album_id");
      final int _cursorIndexOfCountComments = _cursor.getColumnIndexOrThrow("countComments");
      final int _cursorIndexOfCountShared = _cursor.getColumnIndexOrThrow("countShared");
      final int _cursorIndexOfCountCollected = _cursor.getColumnIndexOrThrow("countCollected");
      final int _cursorIndexOfCountPlayed = _cursor.getColumnIndexOrThrow("countPlayed");
      final int _cursorIndexOfIsCollected = _cursor.getColumnIndexOrThrow("isCollected");
      final int _cursorIndexOfIsExplicit = _cursor.getColumnIndexOrThrow("isExplicit");
      final int _cursorIndexOfVid = _cursor.getColumnIndexOrThrow("vid");
      final int _cursorIndexOfShareUrl = _cursor.getColumnIndexOrThrow("shareUrl");
      final int _cursorIndexOfImmersionVid = _cursor.getColumnIndexOrThrow("immersionVid");
      final int _cursorIndexOfImmersionImage = _cursor.getColumnIndexOrThrow("immersionImage");
      final int _cursorIndexOfDefaultBgPic = _cursor.getColumnIndexOrThrow("defaultBgPic");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      final int _cursorIndexOfQuality = _cursor.getColumnIndexOrThrow("quality");
      final int _cursorIndexOfHr = _cursor.getColumnIndexOrThrow("hr");
      final int _cursorIndexOfMr = _cursor.getColumnIndexOrThrow("mr");
      final int _cursorIndexOfLr = _cursor.getColumnIndexOrThrow("lr");
      final int _cursorIndexOfUrlPlayerInfo = _cursor.getColumnIndexOrThrow("urlPlayerInfo");
      final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final List<Track> _result = new ArrayList<Track>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Track _item;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfTrackId);
        _item = new Track();
        _item.setTrackId(_tmp);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmp_1);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfAlias);
        _item.setAlias(aliasConverter.fromJson(_tmp_2));
        final long _tmp_4;
        _tmp_4 = _cursor.getLong(_cursorIndexOfDuration);
        _item.setDuration(_tmp_4);
        final long _tmp_5;
        _tmp_5 = _cursor.getLong(_cursorIndexOfTimePublished);
        _item.setTimePublished(_tmp_5);
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfAlbumId);
        _item.setAlbumId(_tmp_6);
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfCountComments);
        _item.setCountComment(_tmp_7);
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfCountShared);
        _item.setCountShared(_tmp_8);
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfCountCollected);
        _item.setCountCollected(_tmp_9);
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfCountPlayed);
        _item.setCountPlayed(_tmp_10);
        final boolean _tmp_11;
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfIsCollected);
        _tmp_11 = _tmp_12 != 0;
        _item.setCollected(_tmp_11);
        final boolean _tmp_13;
        final int _tmp_14;
        _tmp_14 = _cursor.getInt(_cursorIndexOfIsExplicit);
        _tmp_13 = _tmp_14 != 0;
        _item.setExplicit(_tmp_13);
        final String _tmp_15;
        _tmp_15 = _cursor.getString(_cursorIndexOfVid);
        _item.setVid(_tmp_15);
        final String _tmp_16;
        _tmp_16 = _cursor.getString(_cursorIndexOfShareUrl);
        _item.setShareUrl(_tmp_16);
        final String _tmp_17;
        _tmp_17 = _cursor.getString(_cursorIndexOfImmersionVid);
        _item.setImmersionVid(_tmp_17);
        final String _tmp_18;
        _tmp_18 = _cursor.getString(_cursorIndexOfImmersionImage);
        _item.setImmersionImage(imageConverter.fromJson(_tmp_18));
        final String _tmp_20;
        _tmp_20 = _cursor.getString(_cursorIndexOfDefaultBgPic);
        _item.setDefaultBgPic(imageConverter.fromJson(_tmp_20));
        final long _tmp_22;
        _tmp_22 = _cursor.getLong(_cursorIndexOfSize);
        _item.setSyncTime(_tmp_22);
        final String _tmp_23;
        _tmp_23 = _cursor.getString(_cursorIndexOfQuality);
        _item.setQuality(qualityConverter.fromName(_tmp_23));
        final String _tmp_25;
        _tmp_25 = _cursor.getString(_cursorIndexOfHr);
        _item.setHr(bitrateConverter.fromJson(_tmp_25));
        final String _tmp_27;
        _tmp_27 = _cursor.getString(_cursorIndexOfMr);
        _item.setMr(bitrateConverter.fromJson(_tmp_27));
        final String _tmp_29;
        _tmp_29 = _cursor.getString(_cursorIndexOfLr);
        _item.setLr(bitrateConverter.fromJson(_tmp_29));
        final String _tmp_31;
        _tmp_31 = _cursor.getString(_cursorIndexOfUrlPlayerInfo);
        _item.setExtraInfo(_tmp_31);
        final int _tmp_32;
        _tmp_32 = _cursor.getInt(_cursorIndexOfFrom);
        _item.setState(_tmp_32);
        final long _tmp_33;
        _tmp_33 = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmp_33);
        final long _tmp_34;
        _tmp_34 = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.setModifyTime(_tmp_34);
        _result.add(_item);
      }
      // Empty when the playlist has no joined tracks, and never null.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * This is the only list reader with no join, so each stored track row appears at most once.
   */
  @Override
  public List<Track> getTracksByAlbumId(String albumId) {
    // The track table is read directly with no join, in no guaranteed order since there is no
    // ORDER BY.
    final String _sql = "SELECT t.* FROM track as t WHERE t.album_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (albumId == null) {
      // A null albumId matches no row, because `album_id = NULL` is never true, even for tracks
      // whose album_id is NULL.
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, albumId);
    }
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfTrackId = _cursor.getColumnIndexOrThrow("track_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfAlias = _cursor.getColumnIndexOrThrow("alias");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfTimePublished = _cursor.getColumnIndexOrThrow("timePublished");
      final int _cursorIndexOfAlbumId = _cursor.getColumnIndexOrThrow("album_id");
      final int _cursorIndexOfCountComments = _cursor.getColumnIndexOrThrow("countComments");
      final int _cursorIndexOfCountShared = _cursor.getColumnIndexOrThrow("countShared");
      final int _cursorIndexOfCountCollected = _cursor.getColumnIndexOrThrow("countCollected");
      final int _cursorIndexOfCountPlayed = _cursor.getColumnIndexOrThrow("countPlayed");
      final int _cursorIndexOfIsCollected = _cursor.getColumnIndexOrThrow("isCollected");
      final int _cursorIndexOfIsExplicit = _cursor.getColumnIndexOrThrow("isExplicit");
      final int _cursorIndexOfVid = _cursor.getColumnIndexOrThrow("vid");
      final int _cursorIndexOfShareUrl = _cursor.getColumnIndexOrThrow("shareUrl");
      final int _cursorIndexOfImmersionVid = _cursor.getColumnIndexOrThrow("immersionVid");
      final int _cursorIndexOfImmersionImage = _cursor.getColumnIndexOrThrow("immersionImage");
      final int _cursorIndexOfDefaultBgPic = _cursor.getColumnIndexOrThrow("defaultBgPic");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      final int _cursorIndexOfQuality = _cursor.getColumnIndexOrThrow("quality");
      final int _cursorIndexOfHr = _cursor.getColumnIndexOrThrow("hr");
      final int _cursorIndexOfMr = _cursor.getColumnIndexOrThrow("mr");
      final int _cursorIndexOfLr = _cursor.getColumnIndexOrThrow("lr");
      final int _cursorIndexOfUrlPlayerInfo = _cursor.getColumnIndexOrThrow("urlPlayerInfo");
      final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final List<Track> _result = new ArrayList<Track>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Track _item;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfTrackId);
        _item = new Track();
        _item.setTrackId(_tmp);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmp_1);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfAlias);
        _item.setAlias(aliasConverter.fromJson(_tmp_2));
        final long _tmp_4;
        _tmp_4 = _cursor.getLong(_cursorIndexOfDuration);
        _item.setDuration(_tmp_4);
        final long _tmp_5;
        _tmp_5 = _cursor.getLong(_cursorIndexOfTimePublished);
        _item.setTimePublished(_tmp_5);
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfAlbumId);
        _item.setAlbumId(_tmp_6);
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfCountComments);
        _item.setCountComment(_tmp_7);
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfCountShared);
        _item.setCountShared(_tmp_8);
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfCountCollected);
        _item.setCountCollected(_tmp_9);
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfCountPlayed);
        _item.setCountPlayed(_tmp_10);
        final boolean _tmp_11;
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfIsCollected);
        _tmp_11 = _tmp_12 != 0;
        _item.setCollected(_tmp_11);
        final boolean _tmp_13;
        final int _tmp_14;
        _tmp_14 = _cursor.getInt(_cursorIndexOfIsExplicit);
        _tmp_13 = _tmp_14 != 0;
        _item.setExplicit(_tmp_13);
        final String _tmp_15;
        _tmp_15 = _cursor.getString(_cursorIndexOfVid);
        _item.setVid(_tmp_15);
        final String _tmp_16;
        _tmp_16 = _cursor.getString(_cursorIndexOfShareUrl);
        _item.setShareUrl(_tmp_16);
        final String _tmp_17;
        _tmp_17 = _cursor.getString(_cursorIndexOfImmersionVid);
        _item.setImmersionVid(_tmp_17);
        final String _tmp_18;
        _tmp_18 = _cursor.getString(_cursorIndexOfImmersionImage);
        _item.setImmersionImage(imageConverter.fromJson(_tmp_18));
        final String _tmp_20;
        _tmp_20 = _cursor.getString(_cursorIndexOfDefaultBgPic);
        _item.setDefaultBgPic(imageConverter.fromJson(_tmp_20));
        final long _tmp_22;
        _tmp_22 = _cursor.getLong(_cursorIndexOfSize);
        _item.setSyncTime(_tmp_22);
        final String _tmp_23;
        _tmp_23 = _cursor.getString(_cursorIndexOfQuality);
        _item.setQuality(qualityConverter.fromName(_tmp_23));
        final String _tmp_25;
        _tmp_25 = _cursor.getString(_cursorIndexOfHr);
        _item.setHr(bitrateConverter.fromJson(_tmp_25));
        final String _tmp_27;
        _tmp_27 = _cursor.getString(_cursorIndexOfMr);
        _item.setMr(bitrateConverter.fromJson(_tmp_27));
        final String _tmp_29;
        _tmp_29 = _cursor.getString(_cursorIndexOfLr);
        _item.setLr(bitrateConverter.fromJson(_tmp_29));
        final String _tmp_31;
        _tmp_31 = _cursor.getString(_cursorIndexOfUrlPlayerInfo);
        _item.setExtraInfo(_tmp_31);
        final int _tmp_32;
        _tmp_32 = _cursor.getInt(_cursorIndexOfFrom);
        _item.setState(_tmp_32);
        final long _tmp_33;
        _tmp_33 = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmp_33);
        final long _tmp_34;
        _tmp_34 = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.setModifyTime(_tmp_34);
        _result.add(_item);
      }
      // The order is whatever SQLite produces, so callers that need a fixed order must sort the
      // list themselves.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Pages backwards through the tracks whose `from` is 1, ordered by updateTime. The caller passes
   * the smallest updateTime seen so far and receives at most limit older tracks.
   */
  @Override
  public Maybe<List<Track>> observeTracksBefore(long updateTime, int limit) {
    // The comparison is strict and the order is descending, so passing the smallest updateTime of
    // one page fetches the next. If a page ends at updateTime 500 and another row also has 500 but
    // fell outside the limit, that row appears on no page.
    final String _sql = "SELECT t.* FROM track as t WHERE t.updateTime < ? AND `from` = 1 ORDER BY t.updateTime DESC LIMIT ?";
    // The two placeholders, updateTime and limit, are bound once here and reused by every later
    // run of the query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, updateTime);
    _statement.bindLong(2, limit);
    // Nothing is queried yet. queryTracks runs each time call() is invoked, against the updateTime
    // and limit bound above.
    return Maybe.fromCallable(new Callable<List<Track>>() {
      @Override
      public List<Track> call() throws Exception {
        // queryTracks never returns null, so the Maybe emits a list, possibly empty, or an error;
        // it does not complete empty.
        return queryTracks();
      }

      // `_statement.b()` runs from finalize, not after each query. The same bound statement
      // therefore serves every run of call() until the Callable itself is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }

      // Runs the bound query without a transaction and maps each row in the same way as the
      // synchronous readers.
      public List<Track> queryTracks() throws Exception {
        final Cursor _cursor = database.query(_statement);
        try {
          final int _cursorIndexOfTrackId = _cursor.getColumnIndexOrThrow("track_id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfAlias = _cursor.getColumnIndexOrThrow("alias");
          final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
          final int _cursorIndexOfTimePublished = _cursor.getColumnIndexOrThrow("timePublished");
          final int _cursorIndexOfAlbumId = _cursor.getColumnIndexOrThrow("album_id");
          final int _cursorIndexOfCountComments = _cursor.getColumnIndexOrThrow("countComments");
          final int _cursorIndexOfCountShared = _cursor.getColumnIndexOrThrow("countShared");
          final int _cursorIndexOfCountCollected = _cursor.getColumnIndexOrThrow("countCollected");
          final int _cursorIndexOfCountPlayed = _cursor.getColumnIndexOrThrow("countPlayed");
          final int _cursorIndexOfIsCollected = _cursor.getColumnIndexOrThrow("isCollected");
          final int _cursorIndexOfIsExplicit = _cursor.getColumnIndexOrThrow("isExplicit");
          final int _cursorIndexOfVid = _cursor.getColumnIndexOrThrow("vid");
          final int _cursorIndexOfShareUrl = _cursor.getColumnIndexOrThrow("shareUrl");
          final int _cursorIndexOfImmersionVid = _cursor.getColumnIndexOrThrow("immersionVid");
          final int _cursorIndexOfImmersionImage = _cursor.getColumnIndexOrThrow("immersionImage");
          final int _cursorIndexOfDefaultBgPic = _cursor.getColumnIndexOrThrow("defaultBgPic");
          final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
          final int _cursorIndexOfQuality = _cursor.getColumnIndexOrThrow("quality");
          final int _cursorIndexOfHr = _cursor.getColumnIndexOrThrow("hr");
          final int _cursorIndexOfMr = _cursor.getColumnIndexOrThrow("mr");
          final int _cursorIndexOfLr = _cursor.getColumnIndexOrThrow("lr");
          final int _cursorIndexOfUrlPlayerInfo = _cursor.getColumnIndexOrThrow("urlPlayerInfo");
          final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
          final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
          final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
          final List<Track> _result = new ArrayList<Track>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Track _item;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfTrackId);
            _item = new Track();
            _item.setTrackId(_tmp);
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmp_1);
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfAlias);
            _item.setAlias(aliasConverter.fromJson(_tmp_2));
            final long _tmp_4;
            _tmp_4 = _cursor.getLong(_cursorIndexOfDuration);
            _item.setDuration(_tmp_4);
            final long _tmp_5;
            _tmp_5 = _cursor.getLong(_cursorIndexOfTimePublished);
            _item.setTimePublished(_tmp_5);
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfAlbumId);
            _item.setAlbumId(_tmp_6);
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfCountComments);
            _item.setCountComment(_tmp_7);
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfCountShared);
            _item.setCountShared(_tmp_8);
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfCountCollected);
            _item.setCountCollected(_tmp_9);
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfCountPlayed);
            _item.setCountPlayed(_tmp_10);
            final boolean _tmp_11;
            final int _tmp_12;
            _tmp_12 = _cursor.getInt(_cursorIndexOfIsCollected);
            _tmp_11 = _tmp_12 != 0;
            _item.setCollected(_tmp_11);
            final boolean _tmp_13;
            final int _tmp_14;
            _tmp_14 = _cursor.getInt(_cursorIndexOfIsExplicit);
            _tmp_13 = _tmp_14 != 0;
            _item.setExplicit(_tmp_13);
            final String _tmp_15;
            _tmp_15 = _cursor.getString(_cursorIndexOfVid);
            _item.setVid(_tmp_15);
            final String _tmp_16;
            _tmp_16 = _cursor.getString(_cursorIndexOfShareUrl);
            _item.setShareUrl(_tmp_16);
            final String _tmp_17;
            _tmp_17 = _cursor.getString(_cursorIndexOfImmersionVid);
            _item.setImmersionVid(_tmp_17);
            final String _tmp_18;
            _tmp_18 = _cursor.getString(_cursorIndexOfImmersionImage);
            _item.setImmersionImage(imageConverter.fromJson(_tmp_18));
            final String _tmp_20;
            _tmp_20 = _cursor.getString(_cursorIndexOfDefaultBgPic);
            _item.setDefaultBgPic(imageConverter.fromJson(_tmp_20));
            final long _tmp_22;
            _tmp_22 = _cursor.getLong(_cursorIndexOfSize);
            // The `size` column goes back into syncTime here too.
            _item.setSyncTime(_tmp_22);
            final String _tmp_23;
            _tmp_23 = _cursor.getString(_cursorIndexOfQuality);
            _item.setQuality(qualityConverter.fromName(_tmp_23));
            final String _tmp_25;
            _tmp_25 = _cursor.getString(_cursorIndexOfHr);
            _item.setHr(bitrateConverter.fromJson(_tmp_25));
            final String _tmp_27;
            _tmp_27 = _cursor.getString(_cursorIndexOfMr);
            _item.setMr(bitrateConverter.fromJson(_tmp_27));
            final String _tmp_29;
            _tmp_29 = _cursor.getString(_cursorIndexOfLr);
            _item.setLr(bitrateConverter.fromJson(_tmp_29));
            final String _tmp_31;
            _tmp_31 = _cursor.getString(_cursorIndexOfUrlPlayerInfo);
            _item.setExtraInfo(_tmp_31);
            final int _tmp_32;
            _tmp_32 = _cursor.getInt(_cursorIndexOfFrom);
            _item.setState(_tmp_32);
            final long _tmp_33;
            _tmp_33 = _cursor.getLong(_cursorIndexOfCreateTime);
            _item.setCreateTime(_tmp_33);
            final long _tmp_34;
            _tmp_34 = _cursor.getLong(_cursorIndexOfUpdateTime);
            // modifyTime comes from the same `updateTime` column that the WHERE and ORDER BY use.
            // For a page with updateTimes 900, 800 and 700, the next call passes 700.
            _item.setModifyTime(_tmp_34);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here. The statement stays bound for later runs and is left
          // to finalize above.
          _cursor.close();
        }
      }
    });
  }

  /**
   * Emits the number of tracks whose `from` is 1. The query runs again on each subscription, so
   * later subscribers see the current count.
   */
  @Override
  public Single<Integer> countTracks() {
    // This counts the same `from` = 1 set that deleteLocalTracks removes and observeTracksBefore
    // pages through.
    final String _sql = "SELECT count(*) FROM TRACK WHERE `from` == 1";
    // The SQL has no placeholders, so nothing is bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // Single.fromCallable turns an exception thrown by queryCount into an error signal for the
        // subscriber instead of letting it escape.
        return queryCount();
      }

      @Override
      protected void finalize() {
        _statement.release();
      }

      // The count is read from column 0 of the first row only. An empty cursor and a NULL value
      // both lead to the throw below instead of emitting null.
      public Integer queryCount() throws Exception {
        final Cursor _cursor = database.query(_statement);
        try {
          final Integer _result;
          // count(*) without GROUP BY returns exactly one row, so this branch is the one taken.
          if(_cursor.moveToFirst()) {
            final Integer _tmp;
            // A NULL count is kept as null so the check below can reject it, rather than reading
            // it as 0.
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              // getInt reads the count. For an empty table SQLite returns 0 here, not NULL.
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          // A null result raises EmptyResultSetException carrying the SQL text, so subscribers see
          // an error rather than a null Integer.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // Only the cursor is closed here. The statement is kept for later subscriptions and is
          // released by finalize above.
          _cursor.close();
        }
      }
    });
  }

  /**
   * Deletes the link rows for one userId, linkType and groupType whose groupId appears in
   * groupIds.
   */
  @Override
  public void deleteLinksByIds(List<String> groupIds, String userId, int linkType, int groupType) {
    // The SQL is rebuilt on every call because the number of placeholders depends on the list
    // length, so no prepared statement is kept in a field for this delete.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The three fixed conditions come first, so their placeholders take numbers 1 to 3, ahead of
    // the ids.
    _stringBuilder.append("DELETE FROM group_user_link WHERE userId = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND linkType = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND groupType = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND groupId IN (");
    // Exactly groupIds.size() placeholders are written inside IN (...), one per id bound in the
    // loop below. A null list throws at size() before any SQL is built.
    StringUtil.appendPlaceholders(_stringBuilder, groupIds.size());
    // With an empty list the SQL ends in IN (). SQLite accepts this and treats it as matching
    // nothing, so the delete removes no rows.
    _stringBuilder.append(")");
    // SQLite caps the number of host parameters in one statement, so a very long id list can make
    // compileStatement fail.
    final String _sql = _stringBuilder.toString();
    // The statement is compiled and bound before g(). An exception while building or binding
    // therefore leaves both g() and h() uncalled.
    final SupportSQLiteStatement _stmt = database.compileStatement(_sql);
    // A null userId binds NULL, which matches no row.
    if (userId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, userId);
    }
    _stmt.bindLong(2, linkType);
    _stmt.bindLong(3, groupType);
    // Parameters 1–3 are userId, linkType and groupType, so the ids start at 4. With two ids they
    // take positions 4 and 5.
    int _argIndex = 4;
    // Ids are bound in the list's iteration order. A null id binds NULL, and since a NULL in the
    // IN list never equals a groupId, that slot removes nothing.
    for (String _item : groupIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      // After the loop _argIndex equals groupIds.size() + 4, one past the last placeholder. With
      // two ids it ends at 6.
      _argIndex ++;
    }
    // Only executing the delete sits inside the g()/h() bracket.
    database.beginTransaction();
    try {
      // Matches rows whose groupId is in the list and whose userId, linkType and groupType all
      // equal the bound values.
      _stmt.executeUpdateDelete();
      // The deleted count from executeUpdateDelete is not returned to the caller.
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
