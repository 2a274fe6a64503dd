package com.zr.virtual.photo.gallery.wallpaper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;

/**
 * Lists the image folders with check boxes. OK hands the dialog to the receiver, which stores the
 * checked folders; Cancel stores nothing.
 */
public class SelectFolderDialog extends DialogFragment {

	public interface IDialogEventReceiver {
		void onDialogOk(SelectFolderDialog selectFolderDlg);
	}

	private IDialogEventReceiver _dialogEventReceiver;
	private CheckedListViewAdapter _selectedFoldersAdapter;

	/**
	 * Makes the dialog and its adapter at once, so the adapter can be filled before the dialog is
	 * shown.
	 */
	public static SelectFolderDialog create(Context context) {
		SelectFolderDialog dialog = new SelectFolderDialog();
		dialog._selectedFoldersAdapter = new CheckedListViewAdapter(context);
		return dialog;
	}

	public void setDialogEventReceiver(IDialogEventReceiver receiver) {
		_dialogEventReceiver = receiver;
	}

	public CheckedListViewAdapter getSelectedFoldersAdapter() {
		return _selectedFoldersAdapter;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ListView list = new ListView(getActivity());
		list.setAdapter(_selectedFoldersAdapter);
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.select_folders)
				.setView(list)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (_dialogEventReceiver != null) {
							_dialogEventReceiver.onDialogOk(SelectFolderDialog.this);
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}
}
