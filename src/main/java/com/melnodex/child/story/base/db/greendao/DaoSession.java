/*
 * Builds one working DAO per entity for a single session. The constructor takes the configs that
 * DaoMaster registered and clones each one, so this session gets its own identity scope of the
 * requested type. It then builds each DAO on its clone with a back reference to the session and
 * registers the DAO under its entity class, so the base session's generic entity calls can find
 * it. The getters hand out those DAOs, and clear empties every cloned scope at once.
 */
package com.melnodex.child.story.base.db.greendao;

import com.melnodex.child.games.babysong.model.Game;
import com.melnodex.child.games.babysong.model.GameDownload;

import model.ChatData;
import model.ChildData;
import entities.CollectionSources;
import entities.DownData;
import entities.HisData;

import favorites.UserFavVideoSheet;

import org.greenrobot.greendao.identityscope.IdentityScopeType;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Holds one DAO per entity of the schema.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Session-owned clones; clear() reaches the identity caches through these fields.
     */
    private final DaoConfig gameDaoConfig;
    private final DaoConfig gameDownloadDaoConfig;
    private final DaoConfig chatDataDaoConfig;
    private final DaoConfig childDataDaoConfig;
    private final DaoConfig downCollDataDaoConfig;
    private final DaoConfig downDataDaoConfig;
    private final DaoConfig hisDataDaoConfig;
    private final DaoConfig userFavVideoSheetDaoConfig;

    private final GameDao gameDao;
    private final GameDownloadDao gameDownloadDao;
    private final ChatDataDao chatDataDao;
    private final ChildDataDao childDataDao;
    private final DownCollDataDao downCollDataDao;
    private final DownDataDao downDataDao;
    private final HisDataDao hisDataDao;
    private final UserFavVideoSheetDao userFavVideoSheetDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning leaves DaoMaster's shared config untouched, so two sessions never share cached
        // entities. If DaoMaster did not register a DAO class, get() returns null and the clone
        // call throws a NullPointerException.
        gameDaoConfig = daoConfigMap.get(GameDao.class).clone();
        // The scope type comes from DaoMaster.newSession, where it is Session unless the caller
        // passes another type.
        gameDaoConfig.initIdentityScope(type);

        gameDownloadDaoConfig = daoConfigMap.get(GameDownloadDao.class).clone();
        gameDownloadDaoConfig.initIdentityScope(type);

        chatDataDaoConfig = daoConfigMap.get(ChatDataDao.class).clone();
        chatDataDaoConfig.initIdentityScope(type);

        childDataDaoConfig = daoConfigMap.get(ChildDataDao.class).clone();
        childDataDaoConfig.initIdentityScope(type);

        downCollDataDaoConfig = daoConfigMap.get(DownCollDataDao.class).clone();
        downCollDataDaoConfig.initIdentityScope(type);

        downDataDaoConfig = daoConfigMap.get(DownDataDao.class).clone();
        downDataDaoConfig.initIdentityScope(type);

        hisDataDaoConfig = daoConfigMap.get(HisDataDao.class).clone();
        hisDataDaoConfig.initIdentityScope(type);

        userFavVideoSheetDaoConfig = daoConfigMap.get(UserFavVideoSheetDao.class).clone();
        userFavVideoSheetDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config has its scope set up, so each DAO is handed a
        // fully prepared config.
        gameDao = new GameDao(gameDaoConfig, this);
        gameDownloadDao = new GameDownloadDao(gameDownloadDaoConfig, this);
        chatDataDao = new ChatDataDao(chatDataDaoConfig, this);
        childDataDao = new ChildDataDao(childDataDaoConfig, this);
        downCollDataDao = new DownCollDataDao(downCollDataDaoConfig, this);
        downDataDao = new DownDataDao(downDataDaoConfig, this);
        hisDataDao = new HisDataDao(hisDataDaoConfig, this);
        userFavVideoSheetDao = new UserFavVideoSheetDao(userFavVideoSheetDaoConfig, this);

        // Keys are entity classes, not DAO classes. DownCollDataDao serves CollectionSources, so a
        // session call such as insert(entity) on a CollectionSources object is routed to it.
        registerDao(Game.class, gameDao);
        registerDao(GameDownload.class, gameDownloadDao);
        registerDao(ChatData.class, chatDataDao);
        registerDao(ChildData.class, childDataDao);
        registerDao(CollectionSources.class, downCollDataDao);
        registerDao(DownData.class, downDataDao);
        registerDao(HisData.class, hisDataDao);
        registerDao(UserFavVideoSheet.class, userFavVideoSheetDao);
    }

    /**
     * This calls clearIdentityScope() on every config the session owns. A DAO added to the session must be added
     * here too.
     */
    public void clear() {
        // Only drops cached objects and changes no rows in the database. Entities already handed
        // out stay usable but are no longer returned from the cache.
        gameDaoConfig.clearIdentityScope();
        gameDownloadDaoConfig.clearIdentityScope();
        chatDataDaoConfig.clearIdentityScope();
        childDataDaoConfig.clearIdentityScope();
        downCollDataDaoConfig.clearIdentityScope();
        downDataDaoConfig.clearIdentityScope();
        hisDataDaoConfig.clearIdentityScope();
        userFavVideoSheetDaoConfig.clearIdentityScope();
    }

    /**
     * Returns the same DAO instance on every call for the life of the session.
     */
    public GameDownloadDao getGameDownloadDao() {
        return gameDownloadDao;
    }

    public HisDataDao getHisDataDao() {
        return hisDataDao;
    }

    public UserFavVideoSheetDao getUserFavVideoSheetDao() {
        return userFavVideoSheetDao;
    }

    public ChatDataDao getChatDataDao() {
        return chatDataDao;
    }

    public ChildDataDao getChildDataDao() {
        return childDataDao;
    }

    public DownCollDataDao getDownCollDataDao() {
        return downCollDataDao;
    }

    public DownDataDao getDownDataDao() {
        return downDataDao;
    }

    public GameDao getGameDao() {
        return gameDao;
    }

}
