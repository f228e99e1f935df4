/*
 * Reuses NomenclatureActivity unchanged, except that its options menu is removed.
 */
package by.soldalio.ideal.activity;

import android.view.Menu;

public class SelectNomenclatureActivity extends NomenclatureActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        deleteMenu();
        return true;
    }
}
