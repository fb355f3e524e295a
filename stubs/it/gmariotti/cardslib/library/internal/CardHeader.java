// Stand-in for the card library (it.gmariotti.cardslib), which no registry serves: only what the app calls.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

public class CardHeader {
    public String mTitle;
    public final int layoutId;

    public CardHeader(Context context, int layoutId) {
        this.layoutId = layoutId;
    }

    /** Binds the header's inflated layout. */
    public void setupInnerViewElements(View view) {
    }
}
