package com.melnodex.child.games.babysong.model;

/** A model whose image paths are relative to the response's CDN host. */
public interface ICDN {
    void setCDNHost(String host);
}
