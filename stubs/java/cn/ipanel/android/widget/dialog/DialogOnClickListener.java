// Stand-in for the maker's library interface cn.ipanel.android.widget.dialog.DialogOnClickListener,
// written from the app's calls: the two buttons of a two-button dialog.
package cn.ipanel.android.widget.dialog;

import android.app.Dialog;
import android.view.View;

public interface DialogOnClickListener {

	void clickLeftButton(View view, Dialog dialog);

	void clickRightButton(View view, Dialog dialog);
}
