package net.lucode.hackware.magicindicator.buildins.commonnavigator.model;

/** Stand-in for MagicIndicator's title bounds: the title view and its text content. */
public class PositionData {
    public int mLeft;
    public int mTop;
    public int mRight;
    public int mBottom;
    public int mContentLeft;
    public int mContentRight;
}
