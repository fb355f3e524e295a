// Stand-in for the card library (it.gmariotti.cardslib), which no registry serves: only what the app calls.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class Card {
    protected Context mContext;
    public boolean shadow = true;

    public Card(Context context) {
        mContext = context;
    }

    /** Sets whether the card view draws the card's shadow. */
    public void setShadow(boolean shadow) {
        this.shadow = shadow;
    }
}
