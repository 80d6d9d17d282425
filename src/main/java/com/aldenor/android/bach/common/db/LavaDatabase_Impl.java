/*
 * Defines the SQLite schema behind LavaDatabase and hands out its DAOs through the Room
 * persistence library. createOpenHelper wraps an anonymous RoomOpenHelper.Delegate that builds the
 * fifteen tables and their indices on a fresh database, drops them all when asked, forwards create
 * and open events to registered callbacks, and checks an existing schema against what the entities
 * expect. createInvalidationTracker names the same fifteen tables so observers hear about writes
 * to them. clearAllTables empties every table in one transaction and then compacts the file. Each
 * DAO accessor builds its implementation lazily, once, under the database's own lock, and caches
 * it in a volatile field.
 */
package com.aldenor.android.bach.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The table list is repeated in createAllTables, dropAllTables, validateMigration,
 * createInvalidationTracker and clearAllTables; a table added to or removed from one of these
 * places has to change in all five, or validation, change tracking or clearing will disagree with
 * the real schema.
 */
public class LavaDatabase_Impl extends LavaDatabase {
  /**
   * The DAO cache fields are volatile so the unlocked first read in each accessor sees a fully
   * built instance. Each starts null and is set at most once.
   */
  private volatile UserDao userDao;

  private volatile PlaylistDao playlistDao;

  private volatile AlbumDao albumDao;

  private volatile ArtistDao artistDao;

  private volatile TrackDao trackDao;

  private volatile ChannelDao channelDao;

  private volatile OwnerVibeDao ownerVibeDao;

  private volatile PlayerMediaDao playerMediaDao;

  private volatile PlayingListDao playingListDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 16 given to the delegate is the schema version it reports to RoomOpenHelper, which
    // compares it with the version stored on disk to decide whether to create, migrate or just
    // open.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(16) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // Every user column is NOT NULL, so any insert must supply all sixteen values; the text
        // primary key uid means a second row with the same uid conflicts with the first.
        db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`uid` TEXT NOT NULL, `shortId` TEXT NOT NULL, `nickname` TEXT NOT NULL, `uniqueName` TEXT NOT NULL, `birthday` TEXT NOT NULL, `avatarUrl` TEXT NOT NULL, `backgroundUrl` TEXT NOT NULL, `gender` TEXT NOT NULL, `signature` TEXT NOT NULL, `region` TEXT NOT NULL, `userSource` INTEGER NOT NULL, `countRecentlyPlayed` INTEGER NOT NULL, `countTrackCollection` INTEGER NOT NULL, `countAlbumCollection` INTEGER NOT NULL, `countArtistCollection` INTEGER NOT NULL, `countPlaylistCollection` INTEGER NOT NULL, PRIMARY KEY(`uid`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `playlist` (`playlistId` TEXT NOT NULL, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `urlCover` TEXT NOT NULL, `urlBackground` TEXT NOT NULL, `countTracks` INTEGER NOT NULL, `tags` TEXT NOT NULL, `timeCreated` INTEGER NOT NULL, `timeUpdated` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `isCollected` INTEGER NOT NULL, `isPublic` INTEGER NOT NULL, `countCollected` INTEGER NOT NULL, `countShared` INTEGER NOT NULL, `countPlayed` INTEGER NOT NULL, `countComments` INTEGER NOT NULL, `ownerId` TEXT NOT NULL, `shareUrl` TEXT NOT NULL, `isFeatured` INTEGER NOT NULL, PRIMARY KEY(`playlistId`))");
        // A plain, non-unique index; the primary key on playlistId already forbids two rows with
        // the same id.
        db.execSQL("CREATE  INDEX `index_playlist_playlistId` ON `playlist` (`playlistId`)");
        // Lets queries that filter playlists by ownerId use an index lookup instead of scanning
        // the table.
        db.execSQL("CREATE  INDEX `index_playlist_ownerId` ON `playlist` (`ownerId`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `album` (`album_id` TEXT NOT NULL, `name` TEXT NOT NULL, `type` TEXT NOT NULL, `subType` TEXT NOT NULL, `intro` TEXT NOT NULL, `company` TEXT NOT NULL, `countTracks` INTEGER NOT NULL, `urlPic` TEXT NOT NULL, `timePublished` INTEGER NOT NULL, `tags` TEXT NOT NULL, `countComment` INTEGER NOT NULL, `countCollected` INTEGER NOT NULL, `countShared` INTEGER NOT NULL, `isCollected` INTEGER NOT NULL, `shareUrl` TEXT NOT NULL, PRIMARY KEY(`album_id`))");
        db.execSQL("CREATE  INDEX `index_album_album_id` ON `album` (`album_id`)");
        // AUTOINCREMENT makes SQLite hand out ids larger than any it has used before in this
        // table, so ids of deleted feed rows are not handed out again; callers insert with no id
        // of their own and read it back.
        db.execSQL("CREATE TABLE IF NOT EXISTS `feed` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `groupId` TEXT NOT NULL, `groupType` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `channelId` TEXT NOT NULL, `requestId` TEXT NOT NULL)");
        // Column order in this composite index matters: it can serve filters on groupId alone or
        // on groupId together with groupType, but not on groupType alone.
        db.execSQL("CREATE  INDEX `index_feed_groupId_groupType` ON `feed` (`groupId`, `groupType`)");
        // Backtick quoting is what lets the reserved word from serve as a column name here; any
        // hand-written query on this column needs the same quoting.
        db.execSQL("CREATE TABLE IF NOT EXISTS `track` (`track_id` TEXT NOT NULL, `name` TEXT NOT NULL, `alias` TEXT NOT NULL, `duration` INTEGER NOT NULL, `timePublished` INTEGER NOT NULL, `album_id` TEXT NOT NULL, `countComments` INTEGER NOT NULL, `countShared` INTEGER NOT NULL, `countCollected` INTEGER NOT NULL, `countPlayed` INTEGER NOT NULL, `isCollected` INTEGER NOT NULL, `isExplicit` INTEGER NOT NULL, `vid` TEXT NOT NULL, `shareUrl` TEXT NOT NULL, `immersionVid` TEXT NOT NULL, `immersionImage` TEXT NOT NULL, `defaultBgPic` TEXT NOT NULL, `size` INTEGER NOT NULL, `quality` TEXT NOT NULL, `hr` TEXT NOT NULL, `mr` TEXT NOT NULL, `lr` TEXT NOT NULL, `urlPlayerInfo` TEXT NOT NULL, `from` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, PRIMARY KEY(`track_id`))");
        db.execSQL("CREATE  INDEX `index_track_track_id` ON `track` (`track_id`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `artist` (`artist_id` TEXT NOT NULL, `name` TEXT NOT NULL, `alias` TEXT NOT NULL, `briefIntro` TEXT NOT NULL, `countTracks` INTEGER NOT NULL, `countAlbums` INTEGER NOT NULL, `countSingles` INTEGER NOT NULL, `countCollected` INTEGER NOT NULL, `countShared` INTEGER NOT NULL, `urlPic` TEXT NOT NULL, `coverUrlPic` TEXT NOT NULL, `isCollected` INTEGER NOT NULL, PRIMARY KEY(`artist_id`))");
        db.execSQL("CREATE  INDEX `index_artist_artist_id` ON `artist` (`artist_id`)");
        // Link table with a two-column primary key, so each album and artist pair can be stored at
        // most once; it carries no foreign keys, so rows may name ids absent from album or artist.
        db.execSQL("CREATE TABLE IF NOT EXISTS `album_artist` (`album_id` TEXT NOT NULL, `artist_id` TEXT NOT NULL, PRIMARY KEY(`album_id`, `artist_id`))");
        // sortIndex and addTime are plain integers with no index; the key is the trackId and
        // playlistId pair, so the same track cannot sit twice in one playlist.
        db.execSQL("CREATE TABLE IF NOT EXISTS `track_playlist` (`trackId` TEXT NOT NULL, `playlistId` TEXT NOT NULL, `addTime` INTEGER NOT NULL, `sortIndex` INTEGER NOT NULL, PRIMARY KEY(`trackId`, `playlistId`))");
        // authorization and file are declared without NOT NULL, so these two player_media columns
        // may hold null; code reading them must allow for it, unlike every other column in this
        // table.
        db.execSQL("CREATE TABLE IF NOT EXISTS `player_media` (`vid` TEXT NOT NULL, `type` INTEGER NOT NULL, `groupId` TEXT NOT NULL, `mediaId` TEXT NOT NULL, `playerVersion` INTEGER NOT NULL, `authorization` TEXT, `urlPlayerInfo` TEXT NOT NULL, `updateTime` INTEGER NOT NULL, `loadType` INTEGER NOT NULL, `quality` TEXT NOT NULL, `downloadStatus` INTEGER NOT NULL, `downloadProgress` INTEGER NOT NULL, `downloadId` INTEGER NOT NULL, `file` TEXT, `decryptKey` TEXT NOT NULL, `contentType` TEXT NOT NULL, PRIMARY KEY(`vid`))");
        db.execSQL("CREATE  INDEX `index_player_media_vid` ON `player_media` (`vid`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `track_artist` (`trackId` TEXT NOT NULL, `artistId` TEXT NOT NULL, PRIMARY KEY(`trackId`, `artistId`))");
        // The key lists groupId, userId and groupType in that order, which is why
        // validateMigration gives groupType primary key position 3 although it is the second
        // column.
        db.execSQL("CREATE TABLE IF NOT EXISTS `group_user_link` (`groupId` TEXT NOT NULL, `groupType` INTEGER NOT NULL, `userId` TEXT NOT NULL, `linkType` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, PRIMARY KEY(`groupId`, `userId`, `groupType`))");
        // desc is a reserved word in SQL, so like from in track it only works because of the
        // backticks.
        db.execSQL("CREATE TABLE IF NOT EXISTS `channel` (`channel_id` TEXT NOT NULL, `type` TEXT NOT NULL, `channelName` TEXT NOT NULL, `iconUrl` TEXT NOT NULL, `bgUrl` TEXT NOT NULL, `subTitle` TEXT NOT NULL, `desc` TEXT NOT NULL, PRIMARY KEY(`channel_id`))");
        db.execSQL("CREATE  INDEX `index_channel_channel_id` ON `channel` (`channel_id`)");
        // chart has both chart_id, the primary key, and a separate text column id with no key or
        // index on it.
        db.execSQL("CREATE TABLE IF NOT EXISTS `chart` (`chart_id` TEXT NOT NULL, `id` TEXT NOT NULL, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `countTracks` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `releaseDate` INTEGER NOT NULL, `timeCreated` INTEGER NOT NULL, `timeUpdated` INTEGER NOT NULL, `shareUrl` TEXT NOT NULL, PRIMARY KEY(`chart_id`))");
        db.execSQL("CREATE  INDEX `index_chart_chart_id` ON `chart` (`chart_id`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `ownerVibe` (`vibe_id` TEXT NOT NULL, `title` TEXT NOT NULL, `bgTrackStartTime` INTEGER NOT NULL, `bgTrackDuration` INTEGER NOT NULL, `countComment` INTEGER NOT NULL, `countLiked` INTEGER NOT NULL, `countShared` INTEGER NOT NULL, `countPlayed` INTEGER NOT NULL, `isLiked` INTEGER NOT NULL, `shareUrl` TEXT NOT NULL, `videoInfo` TEXT NOT NULL, `ownerId` TEXT NOT NULL, `trackId` TEXT NOT NULL, `updateTime` INTEGER NOT NULL, PRIMARY KEY(`vibe_id`))");
        db.execSQL("CREATE  INDEX `index_ownerVibe_vibe_id` ON `ownerVibe` (`vibe_id`)");
        // audioEventData is the one nullable column of playing_list; id is text, not an
        // autoincrementing integer, so callers supply it.
        db.execSQL("CREATE TABLE IF NOT EXISTS `playing_list` (`id` TEXT NOT NULL, `audioEventData` TEXT, `createTime` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE  INDEX `index_playing_list_id` ON `playing_list` (`id`)");
        // room_master_table is Room's own bookkeeping table and is not among the entity tables
        // listed elsewhere in this class.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keyed on the fixed id keeps a single row; the hash stored here must
        // equal the first hash given to RoomOpenHelper below, or the open check will treat the
        // file as a different schema.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"7c875bc3ca778d8a53406b8c8727d61b\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // No foreign keys are declared between these tables, so the drop order carries no
        // constraint.
        db.execSQL("DROP TABLE IF EXISTS `user`");
        db.execSQL("DROP TABLE IF EXISTS `playlist`");
        db.execSQL("DROP TABLE IF EXISTS `album`");
        db.execSQL("DROP TABLE IF EXISTS `feed`");
        db.execSQL("DROP TABLE IF EXISTS `track`");
        db.execSQL("DROP TABLE IF EXISTS `artist`");
        db.execSQL("DROP TABLE IF EXISTS `album_artist`");
        db.execSQL("DROP TABLE IF EXISTS `track_playlist`");
        db.execSQL("DROP TABLE IF EXISTS `player_media`");
        db.execSQL("DROP TABLE IF EXISTS `track_artist`");
        db.execSQL("DROP TABLE IF EXISTS `group_user_link`");
        db.execSQL("DROP TABLE IF EXISTS `channel`");
        db.execSQL("DROP TABLE IF EXISTS `chart`");
        db.execSQL("DROP TABLE IF EXISTS `ownerVibe`");
        db.execSQL("DROP TABLE IF EXISTS `playing_list`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int i = 0, size = mCallbacks.size(); i < size; i++) {
            mCallbacks.get(i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // mDatabase is set before anything else so the invalidation tracker and any open callback
        // already see the open database through this object.
        mDatabase = db;
        // The tracker is set up on each open, before user callbacks run, so a callback that writes
        // to a table is already observed.
        internalInitInvalidationTracker(db);
        // Callbacks run in the order they were added; an indexed loop with the size read once
        // walks the list without creating an iterator.
        if (mCallbacks != null) {
          for (int i = 0, size = mCallbacks.size(); i < size; i++) {
            mCallbacks.get(i).onOpen(db);
          }
        }
      }

      // Compares every table on disk with the schema the entities expect.
      @Override
      protected void validateMigration(SupportSQLiteDatabase db) {
        // The number given to each map is that table's column count and only sizes the map; user
        // has 16 columns, playlist 19, track 26.
        final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(16);
        // Column arguments are name, declared type, whether NOT NULL is required, and position in
        // the primary key, with 0 meaning not part of it; uid is the only key column here, so it
        // gets 1.
        _columnsUser.put("uid", new TableInfo.Column("uid", "TEXT", true, 1));
        _columnsUser.put("shortId", new TableInfo.Column("shortId", "TEXT", true, 0));
        _columnsUser.put("nickname", new TableInfo.Column("nickname", "TEXT", true, 0));
        _columnsUser.put("uniqueName", new TableInfo.Column("uniqueName", "TEXT", true, 0));
        _columnsUser.put("birthday", new TableInfo.Column("birthday", "TEXT", true, 0));
        _columnsUser.put("avatarUrl", new TableInfo.Column("avatarUrl", "TEXT", true, 0));
        _columnsUser.put("backgroundUrl", new TableInfo.Column("backgroundUrl", "TEXT", true, 0));
        _columnsUser.put("gender", new TableInfo.Column("gender", "TEXT", true, 0));
        _columnsUser.put("signature", new TableInfo.Column("signature", "TEXT", true, 0));
        _columnsUser.put("region", new TableInfo.Column("region", "TEXT", true, 0));
        _columnsUser.put("userSource", new TableInfo.Column("userSource", "INTEGER", true, 0));
        _columnsUser.put("countRecentlyPlayed", new TableInfo.Column("countRecentlyPlayed", "INTEGER", true, 0));
        _columnsUser.put("countTrackCollection", new TableInfo.Column("countTrackCollection", "INTEGER", true, 0));
        _columnsUser.put("countAlbumCollection", new TableInfo.Column("countAlbumCollection", "INTEGER", true, 0));
        _columnsUser.put("countArtistCollection", new TableInfo.Column("countArtistCollection", "INTEGER", true, 0));
        _columnsUser.put("countPlaylistCollection", new TableInfo.Column("countPlaylistCollection", "INTEGER", true, 0));
        // No foreign keys and no indices are expected for user, so both sets start empty.
        final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(0);
        // The expected description of user is assembled from the maps above and compared as a
        // whole with what is on disk.
        final TableInfo _infoUser = new TableInfo("user", _columnsUser, _foreignKeysUser, _indicesUser);
        // TableInfo.read asks SQLite itself for the table's columns, foreign keys and indices, so
        // the check reflects the real file, not any earlier DDL string.
        final TableInfo _existingUser = TableInfo.read(db, "user");
        // Any difference in a column's type, nullability or key position, or in the index set,
        // makes equals false. The exception stops the open with both descriptions printed, and
        // tables after the first mismatch are not checked.
        if (! _infoUser.equals(_existingUser)) {
          throw new IllegalStateException("Migration didn't properly handle user(com.aldenor.android.bach.common.db.User).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        final HashMap<String, TableInfo.Column> _columnsPlaylist = new HashMap<String, TableInfo.Column>(19);
        _columnsPlaylist.put("playlistId", new TableInfo.Column("playlistId", "TEXT", true, 1));
        _columnsPlaylist.put("title", new TableInfo.Column("title", "TEXT", true, 0));
        _columnsPlaylist.put("description", new TableInfo.Column("description", "TEXT", true, 0));
        _columnsPlaylist.put("urlCover", new TableInfo.Column("urlCover", "TEXT", true, 0));
        _columnsPlaylist.put("urlBackground", new TableInfo.Column("urlBackground", "TEXT", true, 0));
        _columnsPlaylist.put("countTracks", new TableInfo.Column("countTracks", "INTEGER", true, 0));
        _columnsPlaylist.put("tags", new TableInfo.Column("tags", "TEXT", true, 0));
        _columnsPlaylist.put("timeCreated", new TableInfo.Column("timeCreated", "INTEGER", true, 0));
        _columnsPlaylist.put("timeUpdated", new TableInfo.Column("timeUpdated", "INTEGER", true, 0));
        _columnsPlaylist.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0));
        _columnsPlaylist.put("isCollected", new TableInfo.Column("isCollected", "INTEGER", true, 0));
        _columnsPlaylist.put("isPublic", new TableInfo.Column("isPublic", "INTEGER", true, 0));
        _columnsPlaylist.put("countCollected", new TableInfo.Column("countCollected", "INTEGER", true, 0));
        _columnsPlaylist.put("countShared", new TableInfo.Column("countShared", "INTEGER", true, 0));
        _columnsPlaylist.put("countPlayed", new TableInfo.Column("countPlayed", "INTEGER", true, 0));
        _columnsPlaylist.put("countComments", new TableInfo.Column("countComments", "INTEGER", true, 0));
        _columnsPlaylist.put("ownerId", new TableInfo.Column("ownerId", "TEXT", true, 0));
        _columnsPlaylist.put("shareUrl", new TableInfo.Column("shareUrl", "TEXT", true, 0));
        _columnsPlaylist.put("isFeatured", new TableInfo.Column("isFeatured", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlaylist = new HashSet<TableInfo.ForeignKey>(0);
        // The expected indices must match by name, uniqueness and column list, so renaming an
        // index in createAllTables without changing it here fails this check.
        final HashSet<TableInfo.Index> _indicesPlaylist = new HashSet<TableInfo.Index>(2);
        _indicesPlaylist.add(new TableInfo.Index("index_playlist_playlistId", false, Arrays.asList("playlistId")));
        _indicesPlaylist.add(new TableInfo.Index("index_playlist_ownerId", false, Arrays.asList("ownerId")));
        final TableInfo _infoPlaylist = new TableInfo("playlist", _columnsPlaylist, _foreignKeysPlaylist, _indicesPlaylist);
        final TableInfo _existingPlaylist = TableInfo.read(db, "playlist");
        if (! _infoPlaylist.equals(_existingPlaylist)) {
          throw new IllegalStateException("Migration didn't properly handle playlist(com.aldenor.android.bach.common.db.Playlist).\n"
                  + " Expected:\n" + _infoPlaylist + "\n"
                  + " Found:\n" + _existingPlaylist);
        }
        final HashMap<String, TableInfo.Column> _columnsAlbum = new HashMap<String, TableInfo.Column>(15);
        _columnsAlbum.put("album_id", new TableInfo.Column("album_id", "TEXT", true, 1));
        _columnsAlbum.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsAlbum.put("type", new TableInfo.Column("type", "TEXT", true, 0));
        _columnsAlbum.put("subType", new TableInfo.Column("subType", "TEXT", true, 0));
        _columnsAlbum.put("intro", new TableInfo.Column("intro", "TEXT", true, 0));
        _columnsAlbum.put("company", new TableInfo.Column("company", "TEXT", true, 0));
        _columnsAlbum.put("countTracks", new TableInfo.Column("countTracks", "INTEGER", true, 0));
        _columnsAlbum.put("urlPic", new TableInfo.Column("urlPic", "TEXT", true, 0));
        _columnsAlbum.put("timePublished", new TableInfo.Column("timePublished", "INTEGER", true, 0));
        _columnsAlbum.put("tags", new TableInfo.Column("tags", "TEXT", true, 0));
        _columnsAlbum.put("countComment", new TableInfo.Column("countComment", "INTEGER", true, 0));
        _columnsAlbum.put("countCollected", new TableInfo.Column("countCollected", "INTEGER", true, 0));
        _columnsAlbum.put("countShared", new TableInfo.Column("countShared", "INTEGER", true, 0));
        _columnsAlbum.put("isCollected", new TableInfo.Column("isCollected", "INTEGER", true, 0));
        _columnsAlbum.put("shareUrl", new TableInfo.Column("shareUrl", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAlbum = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAlbum = new HashSet<TableInfo.Index>(1);
        _indicesAlbum.add(new TableInfo.Index("index_album_album_id", false, Arrays.asList("album_id")));
        final TableInfo _infoAlbum = new TableInfo("album", _columnsAlbum, _foreignKeysAlbum, _indicesAlbum);
        final TableInfo _existingAlbum = TableInfo.read(db, "album");
        if (! _infoAlbum.equals(_existingAlbum)) {
          throw new IllegalStateException("Migration didn't properly handle album(com.aldenor.android.bach.common.db.Album).\n"
                  + " Expected:\n" + _infoAlbum + "\n"
                  + " Found:\n" + _existingAlbum);
        }
        final HashMap<String, TableInfo.Column> _columnsFeed = new HashMap<String, TableInfo.Column>(6);
        // Declared as INTEGER NOT NULL key position 1, matching the AUTOINCREMENT id created for
        // feed.
        _columnsFeed.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsFeed.put("groupId", new TableInfo.Column("groupId", "TEXT", true, 0));
        _columnsFeed.put("groupType", new TableInfo.Column("groupType", "INTEGER", true, 0));
        _columnsFeed.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        _columnsFeed.put("channelId", new TableInfo.Column("channelId", "TEXT", true, 0));
        _columnsFeed.put("requestId", new TableInfo.Column("requestId", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFeed = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFeed = new HashSet<TableInfo.Index>(1);
        // Columns are listed in index order, groupId first; swapping them would describe a
        // different index and fail validation.
        _indicesFeed.add(new TableInfo.Index("index_feed_groupId_groupType", false, Arrays.asList("groupId","groupType")));
        final TableInfo _infoFeed = new TableInfo("feed", _columnsFeed, _foreignKeysFeed, _indicesFeed);
        final TableInfo _existingFeed = TableInfo.read(db, "feed");
        if (! _infoFeed.equals(_existingFeed)) {
          throw new IllegalStateException("Migration didn't properly handle feed(com.aldenor.android.bach.common.db.Feed).\n"
                  + " Expected:\n" + _infoFeed + "\n"
                  + " Found:\n" + _existingFeed);
        }
        final HashMap<String, TableInfo.Column> _columnsTrack = new HashMap<String, TableInfo.Column>(26);
        _columnsTrack.put("track_id", new TableInfo.Column("track_id", "TEXT", true, 1));
        _columnsTrack.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsTrack.put("alias", new TableInfo.Column("alias", "TEXT", true, 0));
        _columnsTrack.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0));
        _columnsTrack.put("timePublished", new TableInfo.Column("timePublished", "INTEGER", true, 0));
        _columnsTrack.put("album_id", new TableInfo.Column("album_id", "TEXT", true, 0));
        _columnsTrack.put("countComments", new TableInfo.Column("countComments", "INTEGER", true, 0));
        _columnsTrack.put("countShared", new TableInfo.Column("countShared", "INTEGER", true, 0));
        _columnsTrack.put("countCollected", new TableInfo.Column("countCollected", "INTEGER", true, 0));
        _columnsTrack.put("countPlayed", new TableInfo.Column("countPlayed", "INTEGER", true, 0));
        _columnsTrack.put("isCollected", new TableInfo.Column("isCollected", "INTEGER", true, 0));
        _columnsTrack.put("isExplicit", new TableInfo.Column("isExplicit", "INTEGER", true, 0));
        _columnsTrack.put("vid", new TableInfo.Column("vid", "TEXT", true, 0));
        _columnsTrack.put("shareUrl", new TableInfo.Column("shareUrl", "TEXT", true, 0));
        _columnsTrack.put("immersionVid", new TableInfo.Column("immersionVid", "TEXT", true, 0));
        _columnsTrack.put("immersionImage", new TableInfo.Column("immersionImage", "TEXT", true, 0));
        _columnsTrack.put("defaultBgPic", new TableInfo.Column("defaultBgPic", "TEXT", true, 0));
        _columnsTrack.put("size", new TableInfo.Column("size", "INTEGER", true, 0));
        _columnsTrack.put("quality", new TableInfo.Column("quality", "TEXT", true, 0));
        _columnsTrack.put("hr", new TableInfo.Column("hr", "TEXT", true, 0));
        _columnsTrack.put("mr", new TableInfo.Column("mr", "TEXT", true, 0));
        _columnsTrack.put("lr", new TableInfo.Column("lr", "TEXT", true, 0));
        _columnsTrack.put("urlPlayerInfo", new TableInfo.Column("urlPlayerInfo", "TEXT", true, 0));
        _columnsTrack.put("from", new TableInfo.Column("from", "INTEGER", true, 0));
        _columnsTrack.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        _columnsTrack.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrack = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTrack = new HashSet<TableInfo.Index>(1);
        _indicesTrack.add(new TableInfo.Index("index_track_track_id", false, Arrays.asList("track_id")));
        final TableInfo _infoTrack = new TableInfo("track", _columnsTrack, _foreignKeysTrack, _indicesTrack);
        final TableInfo _existingTrack = TableInfo.read(db, "track");
        if (! _infoTrack.equals(_existingTrack)) {
          throw new IllegalStateException("Migration didn't properly handle track(com.aldenor.android.bach.common.db.Track).\n"
                  + " Expected:\n" + _infoTrack + "\n"
                  + " Found:\n" + _existingTrack);
        }
        final HashMap<String, TableInfo.Column> _columnsArtist = new HashMap<String, TableInfo.Column>(12);
        _columnsArtist.put("artist_id", new TableInfo.Column("artist_id", "TEXT", true, 1));
        _columnsArtist.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsArtist.put("alias", new TableInfo.Column("alias", "TEXT", true, 0));
        _columnsArtist.put("briefIntro", new TableInfo.Column("briefIntro", "TEXT", true, 0));
        _columnsArtist.put("countTracks", new TableInfo.Column("countTracks", "INTEGER", true, 0));
        _columnsArtist.put("countAlbums", new TableInfo.Column("countAlbums", "INTEGER", true, 0));
        _columnsArtist.put("countSingles", new TableInfo.Column("countSingles", "INTEGER", true, 0));
        _columnsArtist.put("countCollected", new TableInfo.Column("countCollected", "INTEGER", true, 0));
        _columnsArtist.put("countShared", new TableInfo.Column("countShared", "INTEGER", true, 0));
        _columnsArtist.put("urlPic", new TableInfo.Column("urlPic", "TEXT", true, 0));
        _columnsArtist.put("coverUrlPic", new TableInfo.Column("coverUrlPic", "TEXT", true, 0));
        _columnsArtist.put("isCollected", new TableInfo.Column("isCollected", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysArtist = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesArtist = new HashSet<TableInfo.Index>(1);
        _indicesArtist.add(new TableInfo.Index("index_artist_artist_id", false, Arrays.asList("artist_id")));
        final TableInfo _infoArtist = new TableInfo("artist", _columnsArtist, _foreignKeysArtist, _indicesArtist);
        final TableInfo _existingArtist = TableInfo.read(db, "artist");
        if (! _infoArtist.equals(_existingArtist)) {
          throw new IllegalStateException("Migration didn't properly handle artist(com.aldenor.android.bach.common.db.Artist).\n"
                  + " Expected:\n" + _infoArtist + "\n"
                  + " Found:\n" + _existingArtist);
        }
        final HashMap<String, TableInfo.Column> _columnsAlbumArtist = new HashMap<String, TableInfo.Column>(2);
        _columnsAlbumArtist.put("album_id", new TableInfo.Column("album_id", "TEXT", true, 1));
        // Positions 1 and 2 record the order of the composite key album_id, artist_id; listing
        // artist_id first in the DDL would need these swapped.
        _columnsAlbumArtist.put("artist_id", new TableInfo.Column("artist_id", "TEXT", true, 2));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAlbumArtist = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAlbumArtist = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAlbumArtist = new TableInfo("album_artist", _columnsAlbumArtist, _foreignKeysAlbumArtist, _indicesAlbumArtist);
        final TableInfo _existingAlbumArtist = TableInfo.read(db, "album_artist");
        if (! _infoAlbumArtist.equals(_existingAlbumArtist)) {
          throw new IllegalStateException("Migration didn't properly handle album_artist(com.aldenor.android.bach.common.db.AlbumArtistLink).\n"
                  + " Expected:\n" + _infoAlbumArtist + "\n"
                  + " Found:\n" + _existingAlbumArtist);
        }
        final HashMap<String, TableInfo.Column> _columnsTrackPlaylist = new HashMap<String, TableInfo.Column>(4);
        _columnsTrackPlaylist.put("trackId", new TableInfo.Column("trackId", "TEXT", true, 1));
        _columnsTrackPlaylist.put("playlistId", new TableInfo.Column("playlistId", "TEXT", true, 2));
        _columnsTrackPlaylist.put("addTime", new TableInfo.Column("addTime", "INTEGER", true, 0));
        _columnsTrackPlaylist.put("sortIndex", new TableInfo.Column("sortIndex", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrackPlaylist = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTrackPlaylist = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTrackPlaylist = new TableInfo("track_playlist", _columnsTrackPlaylist, _foreignKeysTrackPlaylist, _indicesTrackPlaylist);
        final TableInfo _existingTrackPlaylist = TableInfo.read(db, "track_playlist");
        if (! _infoTrackPlaylist.equals(_existingTrackPlaylist)) {
          throw new IllegalStateException("Migration didn't properly handle track_playlist(com.aldenor.android.bach.common.db.TrackPlaylistLink).\n"
                  + " Expected:\n" + _infoTrackPlaylist + "\n"
                  + " Found:\n" + _existingTrackPlaylist);
        }
        final HashMap<String, TableInfo.Column> _columnsPlayerMedia = new HashMap<String, TableInfo.Column>(16);
        _columnsPlayerMedia.put("vid", new TableInfo.Column("vid", "TEXT", true, 1));
        _columnsPlayerMedia.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsPlayerMedia.put("groupId", new TableInfo.Column("groupId", "TEXT", true, 0));
        _columnsPlayerMedia.put("mediaId", new TableInfo.Column("mediaId", "TEXT", true, 0));
        _columnsPlayerMedia.put("playerVersion", new TableInfo.Column("playerVersion", "INTEGER", true, 0));
        // false here matches the nullable authorization column; turning it into NOT NULL in the
        // DDL without changing this would make every open of an existing database throw.
        _columnsPlayerMedia.put("authorization", new TableInfo.Column("authorization", "TEXT", false, 0));
        _columnsPlayerMedia.put("urlPlayerInfo", new TableInfo.Column("urlPlayerInfo", "TEXT", true, 0));
        _columnsPlayerMedia.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0));
        _columnsPlayerMedia.put("loadType", new TableInfo.Column("loadType", "INTEGER", true, 0));
        _columnsPlayerMedia.put("quality", new TableInfo.Column("quality", "TEXT", true, 0));
        _columnsPlayerMedia.put("downloadStatus", new TableInfo.Column("downloadStatus", "INTEGER", true, 0));
        _columnsPlayerMedia.put("downloadProgress", new TableInfo.Column("downloadProgress", "INTEGER", true, 0));
        _columnsPlayerMedia.put("downloadId", new TableInfo.Column("downloadId", "INTEGER", true, 0));
        // file is the second nullable column of player_media, matching its DDL.
        _columnsPlayerMedia.put("file", new TableInfo.Column("file", "TEXT", false, 0));
        _columnsPlayerMedia.put("decryptKey", new TableInfo.Column("decryptKey", "TEXT", true, 0));
        _columnsPlayerMedia.put("contentType", new TableInfo.Column("contentType", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlayerMedia = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPlayerMedia = new HashSet<TableInfo.Index>(1);
        _indicesPlayerMedia.add(new TableInfo.Index("index_player_media_vid", false, Arrays.asList("vid")));
        final TableInfo _infoPlayerMedia = new TableInfo("player_media", _columnsPlayerMedia, _foreignKeysPlayerMedia, _indicesPlayerMedia);
        final TableInfo _existingPlayerMedia = TableInfo.read(db, "player_media");
        if (! _infoPlayerMedia.equals(_existingPlayerMedia)) {
          throw new IllegalStateException("Migration didn't properly handle player_media(com.aldenor.android.bach.common.db.Media).\n"
                  + " Expected:\n" + _infoPlayerMedia + "\n"
                  + " Found:\n" + _existingPlayerMedia);
        }
        final HashMap<String, TableInfo.Column> _columnsTrackArtist = new HashMap<String, TableInfo.Column>(2);
        _columnsTrackArtist.put("trackId", new TableInfo.Column("trackId", "TEXT", true, 1));
        _columnsTrackArtist.put("artistId", new TableInfo.Column("artistId", "TEXT", true, 2));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrackArtist = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTrackArtist = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTrackArtist = new TableInfo("track_artist", _columnsTrackArtist, _foreignKeysTrackArtist, _indicesTrackArtist);
        final TableInfo _existingTrackArtist = TableInfo.read(db, "track_artist");
        if (! _infoTrackArtist.equals(_existingTrackArtist)) {
          throw new IllegalStateException("Migration didn't properly handle track_artist(com.aldenor.android.bach.common.db.TrackArtistLink).\n"
                  + " Expected:\n" + _infoTrackArtist + "\n"
                  + " Found:\n" + _existingTrackArtist);
        }
        final HashMap<String, TableInfo.Column> _columnsGroupUserLink = new HashMap<String, TableInfo.Column>(5);
        _columnsGroupUserLink.put("groupId", new TableInfo.Column("groupId", "TEXT", true, 1));
        // Position 3 follows the order in the PRIMARY KEY clause, not the order in which columns
        // are declared.
        _columnsGroupUserLink.put("groupType", new TableInfo.Column("groupType", "INTEGER", true, 3));
        _columnsGroupUserLink.put("userId", new TableInfo.Column("userId", "TEXT", true, 2));
        _columnsGroupUserLink.put("linkType", new TableInfo.Column("linkType", "INTEGER", true, 0));
        _columnsGroupUserLink.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGroupUserLink = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGroupUserLink = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGroupUserLink = new TableInfo("group_user_link", _columnsGroupUserLink, _foreignKeysGroupUserLink, _indicesGroupUserLink);
        final TableInfo _existingGroupUserLink = TableInfo.read(db, "group_user_link");
        if (! _infoGroupUserLink.equals(_existingGroupUserLink)) {
          throw new IllegalStateException("Migration didn't properly handle group_user_link(com.aldenor.android.bach.common.db.GroupUserLink).\n"
                  + " Expected:\n" + _infoGroupUserLink + "\n"
                  + " Found:\n" + _existingGroupUserLink);
        }
        final HashMap<String, TableInfo.Column> _columnsChannel = new HashMap<String, TableInfo.Column>(7);
        _columnsChannel.put("channel_id", new TableInfo.Column("channel_id", "TEXT", true, 1));
        _columnsChannel.put("type", new TableInfo.Column("type", "TEXT", true, 0));
        _columnsChannel.put("channelName", new TableInfo.Column("channelName", "TEXT", true, 0));
        _columnsChannel.put("iconUrl", new TableInfo.Column("iconUrl", "TEXT", true, 0));
        _columnsChannel.put("bgUrl", new TableInfo.Column("bgUrl", "TEXT", true, 0));
        _columnsChannel.put("subTitle", new TableInfo.Column("subTitle", "TEXT", true, 0));
        _columnsChannel.put("desc", new TableInfo.Column("desc", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChannel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChannel = new HashSet<TableInfo.Index>(1);
        _indicesChannel.add(new TableInfo.Index("index_channel_channel_id", false, Arrays.asList("channel_id")));
        final TableInfo _infoChannel = new TableInfo("channel", _columnsChannel, _foreignKeysChannel, _indicesChannel);
        final TableInfo _existingChannel = TableInfo.read(db, "channel");
        if (! _infoChannel.equals(_existingChannel)) {
          throw new IllegalStateException("Migration didn't properly handle channel(com.aldenor.android.bach.common.db.Channel).\n"
                  + " Expected:\n" + _infoChannel + "\n"
                  + " Found:\n" + _existingChannel);
        }
        final HashMap<String, TableInfo.Column> _columnsChart = new HashMap<String, TableInfo.Column>(10);
        _columnsChart.put("chart_id", new TableInfo.Column("chart_id", "TEXT", true, 1));
        // Only chart_id is a key column; id is an ordinary NOT NULL text column with position 0.
        _columnsChart.put("id", new TableInfo.Column("id", "TEXT", true, 0));
        _columnsChart.put("title", new TableInfo.Column("title", "TEXT", true, 0));
        _columnsChart.put("description", new TableInfo.Column("description", "TEXT", true, 0));
        _columnsChart.put("countTracks", new TableInfo.Column("countTracks", "INTEGER", true, 0));
        _columnsChart.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0));
        _columnsChart.put("releaseDate", new TableInfo.Column("releaseDate", "INTEGER", true, 0));
        _columnsChart.put("timeCreated", new TableInfo.Column("timeCreated", "INTEGER", true, 0));
        _columnsChart.put("timeUpdated", new TableInfo.Column("timeUpdated", "INTEGER", true, 0));
        _columnsChart.put("shareUrl", new TableInfo.Column("shareUrl", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChart = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChart = new HashSet<TableInfo.Index>(1);
        _indicesChart.add(new TableInfo.Index("index_chart_chart_id", false, Arrays.asList("chart_id")));
        final TableInfo _infoChart = new TableInfo("chart", _columnsChart, _foreignKeysChart, _indicesChart);
        final TableInfo _existingChart = TableInfo.read(db, "chart");
        if (! _infoChart.equals(_existingChart)) {
          throw new IllegalStateException("Migration didn't properly handle chart(com.aldenor.android.bach.common.db.Chart).\n"
                  + " Expected:\n" + _infoChart + "\n"
                  + " Found:\n" + _existingChart);
        }
        final HashMap<String, TableInfo.Column> _columnsOwnerVibe = new HashMap<String, TableInfo.Column>(14);
        _columnsOwnerVibe.put("vibe_id", new TableInfo.Column("vibe_id", "TEXT", true, 1));
        _columnsOwnerVibe.put("title", new TableInfo.Column("title", "TEXT", true, 0));
        _columnsOwnerVibe.put("bgTrackStartTime", new TableInfo.Column("bgTrackStartTime", "INTEGER", true, 0));
        _columnsOwnerVibe.put("bgTrackDuration", new TableInfo.Column("bgTrackDuration", "INTEGER", true, 0));
        _columnsOwnerVibe.put("countComment", new TableInfo.Column("countComment", "INTEGER", true, 0));
        _columnsOwnerVibe.put("countLiked", new TableInfo.Column("countLiked", "INTEGER", true, 0));
        _columnsOwnerVibe.put("countShared", new TableInfo.Column("countShared", "INTEGER", true, 0));
        _columnsOwnerVibe.put("countPlayed", new TableInfo.Column("countPlayed", "INTEGER", true, 0));
        _columnsOwnerVibe.put("isLiked", new TableInfo.Column("isLiked", "INTEGER", true, 0));
        _columnsOwnerVibe.put("shareUrl", new TableInfo.Column("shareUrl", "TEXT", true, 0));
        _columnsOwnerVibe.put("videoInfo", new TableInfo.Column("videoInfo", "TEXT", true, 0));
        _columnsOwnerVibe.put("ownerId", new TableInfo.Column("ownerId", "TEXT", true, 0));
        _columnsOwnerVibe.put("trackId", new TableInfo.Column("trackId", "TEXT", true, 0));
        _columnsOwnerVibe.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOwnerVibe = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOwnerVibe = new HashSet<TableInfo.Index>(1);
        _indicesOwnerVibe.add(new TableInfo.Index("index_ownerVibe_vibe_id", false, Arrays.asList("vibe_id")));
        final TableInfo _infoOwnerVibe = new TableInfo("ownerVibe", _columnsOwnerVibe, _foreignKeysOwnerVibe, _indicesOwnerVibe);
        final TableInfo _existingOwnerVibe = TableInfo.read(db, "ownerVibe");
        if (! _infoOwnerVibe.equals(_existingOwnerVibe)) {
          throw new IllegalStateException("Migration didn't properly handle ownerVibe(com.aldenor.android.bach.common.db.Vibe).\n"
                  + " Expected:\n" + _infoOwnerVibe + "\n"
                  + " Found:\n" + _existingOwnerVibe);
        }
        final HashMap<String, TableInfo.Column> _columnsPlayingList = new HashMap<String, TableInfo.Column>(3);
        _columnsPlayingList.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        // Nullable, as declared in createAllTables; the other two playing_list columns are
        // required.
        _columnsPlayingList.put("audioEventData", new TableInfo.Column("audioEventData", "TEXT", false, 0));
        _columnsPlayingList.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlayingList = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPlayingList = new HashSet<TableInfo.Index>(1);
        _indicesPlayingList.add(new TableInfo.Index("index_playing_list_id", false, Arrays.asList("id")));
        final TableInfo _infoPlayingList = new TableInfo("playing_list", _columnsPlayingList, _foreignKeysPlayingList, _indicesPlayingList);
        final TableInfo _existingPlayingList = TableInfo.read(db, "playing_list");
        // playing_list is the last table checked; reaching the end without throwing means all
        // fifteen tables matched.
        if (! _infoPlayingList.equals(_existingPlayingList)) {
          throw new IllegalStateException("Migration didn't properly handle playing_list(com.aldenor.android.bach.common.db.PlayingListItem).\n"
                  + " Expected:\n" + _infoPlayingList + "\n"
                  + " Found:\n" + _existingPlayingList);
        }
      }
    }, "7c875bc3ca778d8a53406b8c8727d61b", "f8818aea629f9bf2b8cdafbdb6bca25e");
    // The configuration carries the app context and file name from the Room configuration, plus
    // the callback that routes create, upgrade and open events into the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The helper is returned without opening the database; the schema code above runs when the
    // database is first opened through it.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Room watches exactly these tables for changes; a table left out here would never notify its
    // observers after a write.
    return new InvalidationTracker(this, "user","playlist","album","feed","track","artist","album_artist","track_playlist","player_media","track_artist","group_user_link","channel","chart","ownerVibe","playing_list");
  }

  @Override
  public void clearAllTables() {
    // Clearing touches every table, so Room refuses to do it on the main thread.
    super.assertNotMainThread();
    // The writable database is fetched before the transaction so the finally block can still
    // checkpoint it even if a DELETE throws.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All fifteen deletes run in one transaction, so either every table is emptied or, if one
      // statement fails, none is.
      super.beginTransaction();
      // Plain DELETE without WHERE empties each table but keeps its structure and indices; the
      // feed table's AUTOINCREMENT counter is not reset by this.
      _db.execSQL("DELETE FROM `user`");
      _db.execSQL("DELETE FROM `playlist`");
      _db.execSQL("DELETE FROM `album`");
      _db.execSQL("DELETE FROM `feed`");
      _db.execSQL("DELETE FROM `track`");
      _db.execSQL("DELETE FROM `artist`");
      _db.execSQL("DELETE FROM `album_artist`");
      _db.execSQL("DELETE FROM `track_playlist`");
      _db.execSQL("DELETE FROM `player_media`");
      _db.execSQL("DELETE FROM `track_artist`");
      _db.execSQL("DELETE FROM `group_user_link`");
      _db.execSQL("DELETE FROM `channel`");
      _db.execSQL("DELETE FROM `chart`");
      _db.execSQL("DELETE FROM `ownerVibe`");
      _db.execSQL("DELETE FROM `playing_list`");
      // Marked successful only after the last DELETE; if any statement throws first,
      // endTransaction rolls the whole batch back.
      super.setTransactionSuccessful();
    } finally {
      // Runs even on failure so the transaction is never left open on this thread.
      super.endTransaction();
      // A full checkpoint moves pages from the write-ahead log into the main file; the result
      // cursor is closed at once since only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot VACUUM inside a transaction. If the caller had its own outer transaction,
      // endTransaction above only closed the inner level, inTransaction stays true and the VACUUM
      // is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public UserDao userDao() {
    // Fast path with no locking once the DAO exists; the volatile read makes the check see a
    // finished object.
    if (userDao != null) {
      return userDao;
    } else {
      // Locks on the database itself, the same lock every DAO accessor here uses, so two threads
      // creating different DAOs at once also wait on each other briefly.
      synchronized(this) {
        // Checked again under the lock: if two threads both saw null, the second finds the first
        // one's instance and does not build another.
        if(userDao == null) {
          // The DAO receives this database and runs its queries through it.
          userDao = new UserDaoImpl(this);
        }
        return userDao;
      }
    }
  }

  /**
   * Same lazy, once-only creation as getUserDao. The instance is a PlaylistDaoImpl.
   */
  @Override
  public PlaylistDao playlistDao() {
    if (playlistDao != null) {
      return playlistDao;
    } else {
      synchronized(this) {
        if(playlistDao == null) {
          playlistDao = new PlaylistDaoImpl(this);
        }
        return playlistDao;
      }
    }
  }

  @Override
  public AlbumDao albumDao() {
    // The cached AlbumDao lives as long as this database object; clearAllTables empties the tables
    // but leaves the cached DAOs in place.
    if (albumDao != null) {
      return albumDao;
    } else {
      synchronized(this) {
        if(albumDao == null) {
          // Built at most once, by whichever thread first takes the lock while the field is still
          // null.
          albumDao = new AlbumDaoImpl(this);
        }
        return albumDao;
      }
    }
  }

  @Override
  public ArtistDao artistDao() {
    // Same double-checked pattern: unlocked read first, then a locked recheck before building an
    // ArtistDaoImpl.
    if (artistDao != null) {
      return artistDao;
    } else {
      synchronized(this) {
        if(artistDao == null) {
          // Assignment happens inside the lock, and the volatile write publishes the finished
          // ArtistDaoImpl to later unlocked readers.
          artistDao = new ArtistDaoImpl(this);
        }
        return artistDao;
      }
    }
  }

  /**
   * Same lazy, once-only creation as getUserDao. The instance is a TrackDaoImpl.
   */
  @Override
  public TrackDao trackDao() {
    if (trackDao != null) {
      return trackDao;
    } else {
      synchronized(this) {
        if(trackDao == null) {
          trackDao = new TrackDaoImpl(this);
        }
        return trackDao;
      }
    }
  }

  /**
   * Same lazy, once-only creation as getUserDao. The ChannelDao here is a ChannelDaoImpl instance.
   */
  @Override
  public ChannelDao channelDao() {
    if (channelDao != null) {
      return channelDao;
    } else {
      synchronized(this) {
        if(channelDao == null) {
          // Created only when channelDao() is first called; a database that never asks for it
          // never builds one.
          channelDao = new ChannelDaoImpl(this);
        }
        return channelDao;
      }
    }
  }

  @Override
  public OwnerVibeDao ownerVibeDao() {
    // Same lazy, once-only scheme as the other accessors; the returned object is an
    // OwnerVibeDaoImpl bound to this database.
    if (ownerVibeDao != null) {
      return ownerVibeDao;
    } else {
      synchronized(this) {
        if(ownerVibeDao == null) {
          // A second caller racing the first waits on the lock and then takes the branch that
          // returns the stored instance.
          ownerVibeDao = new OwnerVibeDaoImpl(this);
        }
        return ownerVibeDao;
      }
    }
  }

  /**
   * Same lazy, once-only creation as getUserDao. The instance is a PlayerMediaDaoImpl.
   */
  @Override
  public PlayerMediaDao playerMediaDao() {
    if (playerMediaDao != null) {
      return playerMediaDao;
    } else {
      synchronized(this) {
        if(playerMediaDao == null) {
          // The instance is bound to this database object; a new LavaDatabase_Impl gets its own
          // set of DAO instances.
          playerMediaDao = new PlayerMediaDaoImpl(this);
        }
        return playerMediaDao;
      }
    }
  }

  /**
   * Same lazy, once-only creation as getUserDao. The instance is a PlayingListDaoImpl.
   */
  @Override
  public PlayingListDao playingListDao() {
    if (playingListDao != null) {
      return playingListDao;
    } else {
      synchronized(this) {
        if(playingListDao == null) {
          // The last accessor follows the identical pattern; any accessor added later needs both
          // the volatile field and the locked recheck, or two threads could each build and return
          // a different instance.
          playingListDao = new PlayingListDaoImpl(this);
        }
        return playingListDao;
      }
    }
  }
}
