package com.welravo.ivchannels.viewcontroller;

import android.content.DialogInterface;

final class CompleteProfileDialogActivityClosure2 implements DialogInterface.OnClickListener {

    final CharSequence[] sequences;
    final CompleteProfileDialogActivity activity;

    CompleteProfileDialogActivityClosure2(CompleteProfileDialogActivity activity, CharSequence[] param) {
        this.activity = activity;
        this.sequences = param;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.activity.genderText.setText(this.sequences[which]);
        dialogInterface.dismiss();
    }

}
