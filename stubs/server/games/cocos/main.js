// A cocos game of the content-server stand-in (stubs/server): ContentServer zips it with project.json and game.json.
// The engine stand-in (stubs/java/org/cocos2dx/lib) runs no script; on the real engine this opens an empty scene.
cc.game.onStart = function () {
    cc.director.runScene(new cc.Scene());
};
cc.game.run();
