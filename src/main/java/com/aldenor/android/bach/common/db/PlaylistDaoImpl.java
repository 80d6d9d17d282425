/*
 * Stores and reads playlists, the user-to-group links in group_user_link and the track-to-playlist
 * rows in track_playlist, through a Room database handle given to the constructor. The constructor
 * builds one insertion or update adapter per entity and one reusable delete statement per fixed
 * query, and the public methods run them. Every write runs inside its own beginTransaction /
 * setTransactionSuccessful / endTransaction block, so a thrown exception rolls that write back.
 * The read methods do not open a transaction. They bind their arguments, walk the cursor and copy
 * each column into a new PlaylistEntity. Objects and lists go through the two converters: toJson
 * when writing and fromJson when reading, so both directions must agree on the stored string.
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

import com.aldenor.android.bach.common.db.converter.TagListConverter;
import com.aldenor.android.bach.common.db.converter.UrlInfoConverter;

import java.util.ArrayList;
import java.util.List;

public class PlaylistDaoImpl extends PlaylistDao {
  /**
   * Database handle shared by every adapter, statement and query in this class. All transactions
   * are begun and ended on it.
   */
  private final RoomDatabase __db;
  /**
   * One converter instance serves the insert binder, the update binder and all three read methods.
   * The same toJson/fromJson pair handles both the cover and the background URL columns.
   */
  private final UrlInfoConverter urlConverter = new UrlInfoConverter();

  private final TagListConverter tagsConverter = new TagListConverter();

  /**
   * Writes whole PlaylistEntity rows with INSERT OR REPLACE. It backs insertEntities and
   * insertPlaylist.
   */
  private final EntityInsertionAdapter __insertionAdapterOfPlaylistEntity;

  /**
   * Writes GroupUserLinkEntity rows. It backs insertLinks and insertLink.
   */
  private final EntityInsertionAdapter __insertionAdapterOfGroupUserLinkEntity;

  /**
   * Writes TrackPlaylist rows into track_playlist for insertPlaylistTracks.
   */
  private final EntityInsertionAdapter __insertionAdapterOfTrackPlaylist;

  /**
   * Deletes one playlist row matched only by the entity's id. The other fields of the passed
   * entity are ignored.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfPlaylistEntity;

  /**
   * Overwrites all nineteen playlist columns of the row whose playlistId equals the entity's id.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfPlaylistEntity;

  /**
   * Each SharedSQLiteStatement here holds one fixed SQL text and is compiled once. Callers acquire
   * it, bind it, execute it and release it in a finally block, so the next caller can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteLinks;

  private final SharedSQLiteStatement __preparedStmtOfDeletePlaylist;

  private final SharedSQLiteStatement __preparedStmtOfDeletePlaylistsByOwner;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTrackLinksByPlaylist;

  // The base DAO entry points delegate to the playlist methods below.
  @Override
  public int delete(PlaylistEntity o) {
    return deletePlaylist((PlaylistEntity) o);
  }

  @Override
  public int update(PlaylistEntity o) {
    return updatePlaylist((PlaylistEntity) o);
  }

  @Override
  public long insert(PlaylistEntity o) {
    return insertPlaylist((PlaylistEntity) o);
  }

  /**
   * Only stores the database and builds the adapters and statements. None of them runs SQL until a
   * DAO method is called.
   */
  public PlaylistDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPlaylistEntity = new EntityInsertionAdapter<PlaylistEntity>(__db) {
      @Override
      public String createQuery() {
        // The column list and the nineteen placeholders must stay in the same order as the bind
        // indexes below. Adding a column means adding a placeholder and a bind call at the
        // matching position. OR REPLACE means a row that clashes with an existing one on a unique
        // or primary key replaces it instead of failing.
        return "INSERT OR REPLACE INTO `playlist`(`playlistId`,`title`,`description`,`urlCover`,`urlBackground`,`countTracks`,`tags`,`timeCreated`,`timeUpdated`,`duration`,`isCollected`,`isPublic`,`countCollected`,`countShared`,`countPlayed`,`countComments`,`ownerId`,`shareUrl`,`isFeatured`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt,
          PlaylistEntity value) {
        // A null id is bound as SQL NULL rather than skipped, so the placeholder count always
        // matches.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescription());
        }
        final String _tmpUrlCover;
        // The cover URL object is stored as a string. A null from the converter binds NULL, and
        // reads pass the stored string, which may be null, back through fromJson.
        _tmpUrlCover = urlConverter.toJson(value.getUrlCover());
        if (_tmpUrlCover == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmpUrlCover);
        }
        final String _tmpUrlBackground;
        _tmpUrlBackground = urlConverter.toJson(value.getUrlBackground());
        if (_tmpUrlBackground == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmpUrlBackground);
        }
        // Numeric fields are bound directly with bindLong. Unlike the string fields they are never
        // bound as NULL.
        stmt.bindLong(6, value.getTrackCount());
        final String _tmpTags;
        // Tags are stored as one string from the tag converter and turned back into a list with
        // fromJson on read.
        _tmpTags = tagsConverter.toJson(value.getTags());
        if (_tmpTags == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmpTags);
        }
        // Times and duration are stored as plain longs, exactly as the entity holds them. Reads
        // return them unchanged.
        stmt.bindLong(8, value.getTimeCreated());
        stmt.bindLong(9, value.getTimeUpdated());
        stmt.bindLong(10, value.getDuration());
        final int _tmpIsCollected;
        // SQLite has no boolean type, so true is stored as 1 and false as 0. Reads treat any
        // nonzero value as true.
        _tmpIsCollected = value.getCollected() ? 1 : 0;
        stmt.bindLong(11, _tmpIsCollected);
        final int _tmpIsPublic;
        _tmpIsPublic = value.isPublic() ? 1 : 0;
        stmt.bindLong(12, _tmpIsPublic);
        stmt.bindLong(13, value.getCountCollected());
        stmt.bindLong(14, value.getCountShared());
        stmt.bindLong(15, value.getCountPlayed());
        stmt.bindLong(16, value.getCountComments());
        if (value.getOwnerId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getOwnerId());
        }
        if (value.getShareUrl() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getShareUrl());
        }
        final int _tmpIsFeatured;
        _tmpIsFeatured = value.getFeatured() ? 1 : 0;
        stmt.bindLong(19, _tmpIsFeatured);
      }
    };
    this.__insertionAdapterOfGroupUserLinkEntity = new EntityInsertionAdapter<GroupUserLinkEntity>(__db) {
      @Override
      public String createQuery() {
        // Same replace-on-conflict rule as the playlist insert. Re-inserting a link that clashes
        // on a unique or primary key replaces it and does not duplicate it.
        return "INSERT OR REPLACE INTO `group_user_link`(`groupId`,`groupType`,`userId`,`linkType`,`createTime`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt,
          GroupUserLinkEntity value) {
        if (value.getGroupId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getGroupId());
        }
        // groupType and linkType are stored as integers. deleteLinks, deleteLinksByIds and
        // getLinkedPlaylists filter on them.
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
    this.__insertionAdapterOfTrackPlaylist = new EntityInsertionAdapter<TrackPlaylist>(__db) {
      @Override
      public String createQuery() {
        // Four columns, filled from the TrackPlaylist getters by position. The insert writes
        // whatever each getter returns.
        return "INSERT OR REPLACE INTO `track_playlist`(`trackId`,`playlistId`,`addTime`,`sortIndex`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt,
          TrackPlaylist value) {
        if (value.getTrackId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTrackId());
        }
        if (value.getPlaylistId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPlaylistId());
        }
        // Index 3 receives getAddTime and index 4 receives getUpdateTime, in the column order of
        // the query above.
        stmt.bindLong(3, value.getAddTime());
        stmt.bindLong(4, value.getUpdateTime());
      }
    };
    this.__deletionAdapterOfPlaylistEntity = new EntityDeletionOrUpdateAdapter<PlaylistEntity>(__db) {
      @Override
      public String createQuery() {
        // Matching by playlistId alone means any playlist row with that id is removed, whatever
        // its other columns hold.
        return "DELETE FROM `playlist` WHERE `playlistId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt,
          PlaylistEntity value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfPlaylistEntity = new EntityDeletionOrUpdateAdapter<PlaylistEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation throw. The surrounding transaction is then ended
        // without success, and nothing is written. The WHERE clause uses a twentieth placeholder
        // after the nineteen SET values.
        return "UPDATE OR ABORT `playlist` SET `playlistId` = ?,`title` = ?,`description` = ?,`urlCover` = ?,`urlBackground` = ?,`countTracks` = ?,`tags` = ?,`timeCreated` = ?,`timeUpdated` = ?,`duration` = ?,`isCollected` = ?,`isPublic` = ?,`countCollected` = ?,`countShared` = ?,`countPlayed` = ?,`countComments` = ?,`ownerId` = ?,`shareUrl` = ?,`isFeatured` = ? WHERE `playlistId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt,
          PlaylistEntity value) {
        // Placeholders 1 to 19 receive the same values, in the same order, as the insert binder.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescription());
        }
        final String _tmpUrlCover;
        _tmpUrlCover = urlConverter.toJson(value.getUrlCover());
        if (_tmpUrlCover == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmpUrlCover);
        }
        final String _tmpUrlBackground;
        _tmpUrlBackground = urlConverter.toJson(value.getUrlBackground());
        if (_tmpUrlBackground == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmpUrlBackground);
        }
        stmt.bindLong(6, value.getTrackCount());
        final String _tmpTags;
        _tmpTags = tagsConverter.toJson(value.getTags());
        if (_tmpTags == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmpTags);
        }
        stmt.bindLong(8, value.getTimeCreated());
        stmt.bindLong(9, value.getTimeUpdated());
        stmt.bindLong(10, value.getDuration());
        final int _tmpIsCollected;
        _tmpIsCollected = value.getCollected() ? 1 : 0;
        stmt.bindLong(11, _tmpIsCollected);
        final int _tmpIsPublic;
        _tmpIsPublic = value.isPublic() ? 1 : 0;
        stmt.bindLong(12, _tmpIsPublic);
        stmt.bindLong(13, value.getCountCollected());
        stmt.bindLong(14, value.getCountShared());
        stmt.bindLong(15, value.getCountPlayed());
        stmt.bindLong(16, value.getCountComments());
        if (value.getOwnerId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getOwnerId());
        }
        if (value.getShareUrl() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getShareUrl());
        }
        final int _tmpIsFeatured;
        _tmpIsFeatured = value.getFeatured() ? 1 : 0;
        stmt.bindLong(19, _tmpIsFeatured);
        // The id is bound again for the WHERE clause. Both the SET and the WHERE values come from
        // getId, so this update can only rewrite a row under its existing id. An entity whose id
        // matches no row updates nothing, and handle then returns 0.
        if (value.getId() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteLinks = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The three placeholders are, in order, userId, linkType and groupType. deleteLinks binds
        // its parameters in that order.
        final String _query = "DELETE FROM group_user_link WHERE userId = ? AND linkType = ? AND groupType = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeletePlaylist = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes a single playlist row by id through the shared-statement mechanism.
        final String _query = "DELETE from playlist WHERE playlistId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeletePlaylistsByOwner = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every playlist row whose ownerId equals the bound value.
        final String _query = "DELETE FROM playlist WHERE ownerId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteTrackLinksByPlaylist = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes all track links of one playlist. The tracks and the playlist row stay in place.
        final String _query = "DELETE FROM track_playlist WHERE playlistId = ?";
        return _query;
      }
    };
  }

  /**
   * Inserts the whole list in one transaction. If any row throws, the rows before it are rolled
   * back too, so the list is stored all or nothing.
   */
  @Override
  public void insertEntities(List<? extends PlaylistEntity> playlists) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfPlaylistEntity.insert(playlists);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the SQLite row ID that insertAndReturnId reports for the written row. The value is
   * read before setTransactionSuccessful, and the finally block still commits when it returns.
   */
  public long insertPlaylist(PlaylistEntity playlist) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfPlaylistEntity.insertAndReturnId(playlist);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertLinks(List<GroupUserLinkEntity> links) {
    __db.beginTransaction();
    try {
      // Returns one row ID per link, in list order. For example, two links give a two-element
      // list.
      List<Long> _result = __insertionAdapterOfGroupUserLinkEntity.insertAndReturnIdsList(links);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertLink(GroupUserLinkEntity link) {
    __db.beginTransaction();
    try {
      // Single-link form of insertLinks, returning that link's row ID.
      long _result = __insertionAdapterOfGroupUserLinkEntity.insertAndReturnId(link);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The boxed array has one row ID per TrackPlaylist, in list order. The ArrayList parameter type
   * means callers must pass an ArrayList, not any List.
   */
  @Override
  public Long[] insertPlaylistTracks(ArrayList<TrackPlaylist> tracks) {
    __db.beginTransaction();
    try {
      Long[] _result = __insertionAdapterOfTrackPlaylist.insertAndReturnIdsArrayBox(tracks);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  public int deletePlaylist(PlaylistEntity playlist) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle returns the number of rows deleted: 0 if no playlist has that id, 1 if one had.
      _total += __deletionAdapterOfPlaylistEntity.handle(playlist);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Backs the base update entry point. It returns how many rows the UPDATE changed, normally 0 or
   * 1, since the row is matched on playlistId.
   */
  public int updatePlaylist(PlaylistEntity playlist) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // If the UPDATE OR ABORT hits a constraint, handle throws before setTransactionSuccessful,
      // and endTransaction rolls the change back.
      _total += __updateAdapterOfPlaylistEntity.handle(playlist);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * relation fills the linkType placeholder and type fills the groupType placeholder. Only rows
   * that match all three values are removed. The number of deleted rows is discarded.
   */
  @Override
  public void deleteLinks(String userId, int relation, int type) {
    // Acquired before the transaction begins and released only after it ends. Both happen in the
    // same finally block, so an exception still returns the statement.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteLinks.acquire();
    __db.beginTransaction();
    try {
      // A null userId binds SQL NULL. Because "userId = NULL" is never true in SQL, this deletes
      // nothing rather than deleting links with a NULL userId.
      if (userId == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, userId);
      }
      _stmt.bindLong(2, relation);
      _stmt.bindLong(3, type);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteLinks.release(_stmt);
    }
  }

  /**
   * Returns the count from executeUpdateDelete. For example, an owner with three stored playlists
   * gives 3, and an unknown or null owner gives 0.
   */
  @Override
  public int deletePlaylistsByOwnerId(String ownerId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePlaylistsByOwner.acquire();
    __db.beginTransaction();
    try {
      if (ownerId == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, ownerId);
      }
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeletePlaylistsByOwner.release(_stmt);
    }
  }

  /**
   * Clears track_playlist rows for one playlist and returns how many were removed. The playlist
   * row itself is untouched.
   */
  @Override
  public int deleteTrackLinksByPlaylistId(String playlistId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTrackLinksByPlaylist.acquire();
    __db.beginTransaction();
    try {
      if (playlistId == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, playlistId);
      }
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTrackLinksByPlaylist.release(_stmt);
    }
  }

  /**
   * Returns all playlists of one owner, newest timeUpdated first. A null ownerId matches no row
   * and yields an empty list, never null.
   */
  @Override
  public List<PlaylistEntity> getPlaylistsByOwnerId(String ownerId) {
    final String _sql = "SELECT * FROM playlist WHERE ownerId = ? ORDER BY timeUpdated DESC";
    // acquire takes a query object with room for one bound argument. The release call in the
    // finally block hands it back for reuse.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (ownerId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, ownerId);
    }
    // Runs outside any transaction. The cursor is closed in finally even if a conversion below
    // throws.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once by name before the loop. getColumnIndexOrThrow throws
      // if the table lacks a column, so renaming a column here and not in the table fails at read
      // time.
      final int _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfUrlCover = _cursor.getColumnIndexOrThrow("urlCover");
      final int _cursorIndexOfUrlBackground = _cursor.getColumnIndexOrThrow("urlBackground");
      final int _cursorIndexOfCountTracks = _cursor.getColumnIndexOrThrow("countTracks");
      final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
      final int _cursorIndexOfTimeCreated = _cursor.getColumnIndexOrThrow("timeCreated");
      final int _cursorIndexOfTimeUpdated = _cursor.getColumnIndexOrThrow("timeUpdated");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfIsCollected = _cursor.getColumnIndexOrThrow("isCollected");
      final int _cursorIndexOfIsPublic = _cursor.getColumnIndexOrThrow("isPublic");
      final int _cursorIndexOfCountCollected = _cursor.getColumnIndexOrThrow("countCollected");
      final int _cursorIndexOfCountShared = _cursor.getColumnIndexOrThrow("countShared");
      final int _cursorIndexOfCountPlayed = _cursor.getColumnIndexOrThrow("countPlayed");
      final int _cursorIndexOfCountComments = _cursor.getColumnIndexOrThrow("countComments");
      final int _cursorIndexOfOwnerId = _cursor.getColumnIndexOrThrow("ownerId");
      final int _cursorIndexOfShareUrl = _cursor.getColumnIndexOrThrow("shareUrl");
      final int _cursorIndexOfIsFeatured = _cursor.getColumnIndexOrThrow("isFeatured");
      // Sized to the row count up front. With no matching rows it is returned empty.
      final List<PlaylistEntity> _result = new ArrayList<PlaylistEntity>(_cursor.getCount());
      // Each row becomes a new PlaylistEntity filled through its setters, one column at a time.
      while(_cursor.moveToNext()) {
        final PlaylistEntity _item;
        _item = new PlaylistEntity();
        final String _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getString(_cursorIndexOfPlaylistId);
        _item.setId(_tmpPlaylistId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _item.setDescription(_tmpDescription);
        final String _tmpUrlCover;
        _tmpUrlCover = _cursor.getString(_cursorIndexOfUrlCover);
        // The stored string goes back through the same converter that wrote it. A NULL column
        // reaches fromJson as null.
        _item.setUrlCover(urlConverter.fromJson(_tmpUrlCover));
        final String _tmpUrlBackground;
        _tmpUrlBackground = _cursor.getString(_cursorIndexOfUrlBackground);
        _item.setUrlBackground(urlConverter.fromJson(_tmpUrlBackground));
        final int _tmpCountTracks;
        _tmpCountTracks = _cursor.getInt(_cursorIndexOfCountTracks);
        _item.setTrackCount(_tmpCountTracks);
        final String _tmpTags;
        _tmpTags = _cursor.getString(_cursorIndexOfTags);
        // Tags are rebuilt from the single stored string by the tag converter.
        _item.setTags(tagsConverter.fromJson(_tmpTags));
        final long _tmpTimeCreated;
        _tmpTimeCreated = _cursor.getLong(_cursorIndexOfTimeCreated);
        _item.setTimeCreated(_tmpTimeCreated);
        final long _tmpTimeUpdated;
        _tmpTimeUpdated = _cursor.getLong(_cursorIndexOfTimeUpdated);
        _item.setTimeUpdated(_tmpTimeUpdated);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        _item.setDuration(_tmpDuration);
        final boolean _tmpIsCollected;
        // Any nonzero integer reads back as true, matching the 1/0 the binders write.
        _tmpIsCollected = _cursor.getInt(_cursorIndexOfIsCollected) != 0;
        _item.setCollected(_tmpIsCollected);
        final boolean _tmpIsPublic;
        _tmpIsPublic = _cursor.getInt(_cursorIndexOfIsPublic) != 0;
        _item.setPublic(_tmpIsPublic);
        final long _tmpCountCollected;
        _tmpCountCollected = _cursor.getLong(_cursorIndexOfCountCollected);
        // countCollected is read as a long. countShared, countPlayed and countComments are read as
        // ints, matching the setter types.
        _item.setCountCollected(_tmpCountCollected);
        final int _tmpCountShared;
        _tmpCountShared = _cursor.getInt(_cursorIndexOfCountShared);
        _item.setCountShared(_tmpCountShared);
        final int _tmpCountPlayed;
        _tmpCountPlayed = _cursor.getInt(_cursorIndexOfCountPlayed);
        _item.setCountPlayed(_tmpCountPlayed);
        final int _tmpCountComments;
        _tmpCountComments = _cursor.getInt(_cursorIndexOfCountComments);
        _item.setCountComments(_tmpCountComments);
        final String _tmpOwnerId;
        _tmpOwnerId = _cursor.getString(_cursorIndexOfOwnerId);
        _item.setOwnerId(_tmpOwnerId);
        final String _tmpShareUrl;
        _tmpShareUrl = _cursor.getString(_cursorIndexOfShareUrl);
        _item.setShareUrl(_tmpShareUrl);
        final boolean _tmpIsFeatured;
        _tmpIsFeatured = _cursor.getInt(_cursorIndexOfIsFeatured) != 0;
        _item.setFeatured(_tmpIsFeatured);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns playlists linked to a user through group_user_link rows with the given linkType and a
   * groupType of 3. The results are ordered by the link's createTime, newest first.
   */
  @Override
  public List<PlaylistEntity> getLinkedPlaylists(String userId, int relation) {
    // The WHERE clause tests columns of c, so playlist rows with no matching link are dropped,
    // despite the LEFT JOIN. A playlist matched by two link rows appears twice in the result.
    final String _sql = "SELECT t.* FROM playlist AS t LEFT JOIN group_user_link as c ON t.playlistId = c.groupId WHERE c.userId = ? AND c.linkType = ? AND groupType=3 ORDER BY c.createTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // relation binds to the second placeholder, linkType. groupType is fixed in the SQL text and
    // takes no argument.
    _argIndex = 2;
    _statement.bindLong(_argIndex, relation);
    // The query selects only t.*, so the cursor carries the playlist columns and the same column
    // lookups as the other reads work here.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfUrlCover = _cursor.getColumnIndexOrThrow("urlCover");
      final int _cursorIndexOfUrlBackground = _cursor.getColumnIndexOrThrow("urlBackground");
      final int _cursorIndexOfCountTracks = _cursor.getColumnIndexOrThrow("countTracks");
      final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
      final int _cursorIndexOfTimeCreated = _cursor.getColumnIndexOrThrow("timeCreated");
      final int _cursorIndexOfTimeUpdated = _cursor.getColumnIndexOrThrow("timeUpdated");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfIsCollected = _cursor.getColumnIndexOrThrow("isCollected");
      final int _cursorIndexOfIsPublic = _cursor.getColumnIndexOrThrow("isPublic");
      final int _cursorIndexOfCountCollected = _cursor.getColumnIndexOrThrow("countCollected");
      final int _cursorIndexOfCountShared = _cursor.getColumnIndexOrThrow("countShared");
      final int _cursorIndexOfCountPlayed = _cursor.getColumnIndexOrThrow("countPlayed");
      final int _cursorIndexOfCountComments = _cursor.getColumnIndexOrThrow("countComments");
      final int _cursorIndexOfOwnerId = _cursor.getColumnIndexOrThrow("ownerId");
      final int _cursorIndexOfShareUrl = _cursor.getColumnIndexOrThrow("shareUrl");
      final int _cursorIndexOfIsFeatured = _cursor.getColumnIndexOrThrow("isFeatured");
      final List<PlaylistEntity> _result = new ArrayList<PlaylistEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PlaylistEntity _item;
        _item = new PlaylistEntity();
        final String _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getString(_cursorIndexOfPlaylistId);
        _item.setId(_tmpPlaylistId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _item.setDescription(_tmpDescription);
        final String _tmpUrlCover;
        _tmpUrlCover = _cursor.getString(_cursorIndexOfUrlCover);
        _item.setUrlCover(urlConverter.fromJson(_tmpUrlCover));
        final String _tmpUrlBackground;
        _tmpUrlBackground = _cursor.getString(_cursorIndexOfUrlBackground);
        _item.setUrlBackground(urlConverter.fromJson(_tmpUrlBackground));
        final int _tmpCountTracks;
        _tmpCountTracks = _cursor.getInt(_cursorIndexOfCountTracks);
        _item.setTrackCount(_tmpCountTracks);
        final String _tmpTags;
        _tmpTags = _cursor.getString(_cursorIndexOfTags);
        _item.setTags(tagsConverter.fromJson(_tmpTags));
        final long _tmpTimeCreated;
        _tmpTimeCreated = _cursor.getLong(_cursorIndexOfTimeCreated);
        _item.setTimeCreated(_tmpTimeCreated);
        final long _tmpTimeUpdated;
        _tmpTimeUpdated = _cursor.getLong(_cursorIndexOfTimeUpdated);
        _item.setTimeUpdated(_tmpTimeUpdated);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        _item.setDuration(_tmpDuration);
        final boolean _tmpIsCollected;
        _tmpIsCollected = _cursor.getInt(_cursorIndexOfIsCollected) != 0;
        _item.setCollected(_tmpIsCollected);
        final boolean _tmpIsPublic;
        _tmpIsPublic = _cursor.getInt(_cursorIndexOfIsPublic) != 0;
        _item.setPublic(_tmpIsPublic);
        final long _tmpCountCollected;
        _tmpCountCollected = _cursor.getLong(_cursorIndexOfCountCollected);
        _item.setCountCollected(_tmpCountCollected);
        final int _tmpCountShared;
        _tmpCountShared = _cursor.getInt(_cursorIndexOfCountShared);
        _item.setCountShared(_tmpCountShared);
        final int _tmpCountPlayed;
        _tmpCountPlayed = _cursor.getInt(_cursorIndexOfCountPlayed);
        _item.setCountPlayed(_tmpCountPlayed);
        final int _tmpCountComments;
        _tmpCountComments = _cursor.getInt(_cursorIndexOfCountComments);
        _item.setCountComments(_tmpCountComments);
        final String _tmpOwnerId;
        _tmpOwnerId = _cursor.getString(_cursorIndexOfOwnerId);
        _item.setOwnerId(_tmpOwnerId);
        final String _tmpShareUrl;
        _tmpShareUrl = _cursor.getString(_cursorIndexOfShareUrl);
        _item.setShareUrl(_tmpShareUrl);
        final boolean _tmpIsFeatured;
        _tmpIsFeatured = _cursor.getInt(_cursorIndexOfIsFeatured) != 0;
        _item.setFeatured(_tmpIsFeatured);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up one playlist by its id. It returns null when no row matches, including when
   * playlistId is null.
   */
  @Override
  public PlaylistEntity getPlaylistById(String playlistId) {
    final String _sql = "SELECT * FROM playlist WHERE playlistId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (playlistId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, playlistId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfUrlCover = _cursor.getColumnIndexOrThrow("urlCover");
      final int _cursorIndexOfUrlBackground = _cursor.getColumnIndexOrThrow("urlBackground");
      final int _cursorIndexOfCountTracks = _cursor.getColumnIndexOrThrow("countTracks");
      final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
      final int _cursorIndexOfTimeCreated = _cursor.getColumnIndexOrThrow("timeCreated");
      final int _cursorIndexOfTimeUpdated = _cursor.getColumnIndexOrThrow("timeUpdated");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfIsCollected = _cursor.getColumnIndexOrThrow("isCollected");
      final int _cursorIndexOfIsPublic = _cursor.getColumnIndexOrThrow("isPublic");
      final int _cursorIndexOfCountCollected = _cursor.getColumnIndexOrThrow("countCollected");
      final int _cursorIndexOfCountShared = _cursor.getColumnIndexOrThrow("countShared");
      final int _cursorIndexOfCountPlayed = _cursor.getColumnIndexOrThrow("countPlayed");
      final int _cursorIndexOfCountComments = _cursor.getColumnIndexOrThrow("countComments");
      final int _cursorIndexOfOwnerId = _cursor.getColumnIndexOrThrow("ownerId");
      final int _cursorIndexOfShareUrl = _cursor.getColumnIndexOrThrow("shareUrl");
      final int _cursorIndexOfIsFeatured = _cursor.getColumnIndexOrThrow("isFeatured");
      final PlaylistEntity _result;
      // Only the first row is read. If several rows shared an id, the rest would be ignored.
      if(_cursor.moveToFirst()) {
        _result = new PlaylistEntity();
        final String _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getString(_cursorIndexOfPlaylistId);
        _result.setId(_tmpPlaylistId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _result.setTitle(_tmpTitle);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _result.setDescription(_tmpDescription);
        final String _tmpUrlCover;
        _tmpUrlCover = _cursor.getString(_cursorIndexOfUrlCover);
        _result.setUrlCover(urlConverter.fromJson(_tmpUrlCover));
        final String _tmpUrlBackground;
        _tmpUrlBackground = _cursor.getString(_cursorIndexOfUrlBackground);
        _result.setUrlBackground(urlConverter.fromJson(_tmpUrlBackground));
        final int _tmpCountTracks;
        _tmpCountTracks = _cursor.getInt(_cursorIndexOfCountTracks);
        _result.setTrackCount(_tmpCountTracks);
        final String _tmpTags;
        _tmpTags = _cursor.getString(_cursorIndexOfTags);
        _result.setTags(tagsConverter.fromJson(_tmpTags));
        final long _tmpTimeCreated;
        _tmpTimeCreated = _cursor.getLong(_cursorIndexOfTimeCreated);
        _result.setTimeCreated(_tmpTimeCreated);
        final long _tmpTimeUpdated;
        _tmpTimeUpdated = _cursor.getLong(_cursorIndexOfTimeUpdated);
        _result.setTimeUpdated(_tmpTimeUpdated);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        _result.setDuration(_tmpDuration);
        final boolean _tmpIsCollected;
        _tmpIsCollected = _cursor.getInt(_cursorIndexOfIsCollected) != 0;
        _result.setCollected(_tmpIsCollected);
        final boolean _tmpIsPublic;
        _tmpIsPublic = _cursor.getInt(_cursorIndexOfIsPublic) != 0;
        _result.setPublic(_tmpIsPublic);
        final long _tmpCountCollected;
        _tmpCountCollected = _cursor.getLong(_cursorIndexOfCountCollected);
        _result.setCountCollected(_tmpCountCollected);
        final int _tmpCountShared;
        _tmpCountShared = _cursor.getInt(_cursorIndexOfCountShared);
        _result.setCountShared(_tmpCountShared);
        final int _tmpCountPlayed;
        _tmpCountPlayed = _cursor.getInt(_cursorIndexOfCountPlayed);
        _result.setCountPlayed(_tmpCountPlayed);
        final int _tmpCountComments;
        _tmpCountComments = _cursor.getInt(_cursorIndexOfCountComments);
        _result.setCountComments(_tmpCountComments);
        final String _tmpOwnerId;
        _tmpOwnerId = _cursor.getString(_cursorIndexOfOwnerId);
        _result.setOwnerId(_tmpOwnerId);
        final String _tmpShareUrl;
        _tmpShareUrl = _cursor.getString(_cursorIndexOfShareUrl);
        _result.setShareUrl(_tmpShareUrl);
        final boolean _tmpIsFeatured;
        _tmpIsFeatured = _cursor.getInt(_cursorIndexOfIsFeatured) != 0;
        _result.setFeatured(_tmpIsFeatured);
      } else {
        // No row matched, so the method returns null rather than an empty entity. Callers must
        // check for it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same filter as deleteLinks, narrowed to the groupIds in ids. The SQL is built per call because
   * the IN list needs one placeholder per id.
   */
  @Override
  public void deleteLinksByIds(List<String> ids, String userId, int relation, int type) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM group_user_link WHERE userId = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND linkType = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND groupType = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND groupId IN (");
    // A null list throws NullPointerException here, before any SQL runs. An empty list appends no
    // placeholders, leaving "IN ()" with nothing bound, which matches no row.
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled fresh for each call from the text built above. It is not a shared statement, so
    // nothing is acquired or released.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, relation);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, type);
    // ids fill placeholders from 4 onward, after userId, relation and type. For example, ids
    // ["a","b"] make "IN (?,?)", with "a" bound at 4 and "b" at 5.
    _argIndex = 4;
    for (String _item : ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // All values are bound before the transaction begins. Only the execute step runs inside it.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes the playlist rows whose playlistId is in ids and returns how many were removed. Linked
   * group_user_link and track_playlist rows are not touched here.
   */
  @Override
  public int deletePlaylists(List<String> ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE from playlist WHERE playlistId IN (");
    // Example: three ids make "IN (?,?,?)", bound at indexes 1 to 3. If only two of them exist,
    // the method returns 2.
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // A null entry in ids binds NULL. NULL never equals any playlistId under IN, so that entry
    // removes nothing.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes the listed tracks from one playlist and returns the number of link rows removed.
   */
  @Override
  public int deleteTrackLinks(List<String> trackIds, String playlistId) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM track_playlist WHERE playlistId = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND trackId in (");
    final int _inputSize = trackIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    // playlistId takes placeholder 1, so the track ids start at 2. For example, trackIds ["x","y"]
    // give "trackId in (?,?)", bound at 2 and 3.
    int _argIndex = 1;
    if (playlistId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, playlistId);
    }
    _argIndex = 2;
    for (String _item : trackIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The returned count covers only the rows matching both the playlist and one of the track ids.
    // Tracks not linked to that playlist add nothing.
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }
}
