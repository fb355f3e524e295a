// Stand-in for the card library (it.gmariotti.cardslib), which no registry serves: only what the app calls.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

/** A card of a header and one row per ListObject. */
public abstract class CardWithList extends Card {
    public CardHeader header;
    public List<ListObject> children;

    public CardWithList(Context context) {
        super(context);
    }

    public void init() {
        header = initCardHeader();
        initCard();
        children = initChildren();
    }

    protected abstract CardHeader initCardHeader();

    protected abstract void initCard();

    protected abstract List<ListObject> initChildren();

    public abstract int getChildLayoutId();

    /** Binds a row's inflated getChildLayoutId() layout to its object. */
    public abstract View setupChildView(ListObject object, View view);

    public static class ListObject {
        public OnItemClickListener listener;

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }
    }

    public static class DefaultListObject extends ListObject {
        public DefaultListObject(Card parentCard) {
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ListObject object);
    }
}
