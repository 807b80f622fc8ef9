package com.melnodex.child.games.babysong.ui.view;

/** One age choice of SexGradeView: its id and label. */
class AgeItem {
    int ageId;
    int labelRes;
}
