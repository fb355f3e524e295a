// Stand-in for the card library (it.gmariotti.cardslib), which no registry serves: only what the app calls.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.prototypes.CardWithList;

/** Shows a card: its header, then its rows, a tap on a row calling the row's listener. */
public class CardViewNative extends LinearLayout {
    private CardWithList card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public CardWithList getCard() {
        return card;
    }

    public void setCard(CardWithList card) {
        replaceCard(card);
    }

    public void replaceCard(CardWithList card) {
        this.card = card;
        removeAllViews();
        ViewCompat.setElevation(this, card.shadow ? 4 * getResources().getDisplayMetrics().density : 0);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View header = inflater.inflate(card.header.layoutId, this, false);
        card.header.setupInnerViewElements(header);
        addView(header);
        for (final CardWithList.ListObject child : card.children) {
            View row = card.setupChildView(child, inflater.inflate(card.getChildLayoutId(), this, false));
            row.setOnClickListener(v -> {
                if (child.listener != null) {
                    child.listener.onItemClick(child);
                }
            });
            addView(row);
        }
    }
}
