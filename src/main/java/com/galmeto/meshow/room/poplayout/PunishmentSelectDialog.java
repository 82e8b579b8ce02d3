/*
 * Lets the user pick one of up to three PK punishments within a ten-second countdown and sends the
 * choice over the room connection. The Builder owns all state: setItems stores the Tag list,
 * createDialog inflates and wires the buttons, and show creates the dialog when needed and
 * restarts the countdown on the caller's handler. Picking an item and pressing OK sends its code,
 * the auto button sends -1, and reaching zero only dismisses. Dismissal stops the countdown and
 * clears the items, so a later showing has none until setItems is called again.
 */
package com.galmeto.meshow.room.poplayout;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.room.RoomCallback;
import com.galmeto.kkcommon.sns.socket.SocketMessageBuilder;
import com.galmeto.kkcommon.struct.Tag;
import com.galmeto.meshow.room.R;

import java.util.ArrayList;
import java.util.List;

public class PunishmentSelectDialog extends Dialog {


    public PunishmentSelectDialog(Context context) {
        super(context, R.style.Theme_KKGiftStarDialog);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
    }

    public static class Builder {

        private Context context;

        private PunishmentSelectDialog dialog;

        private List<Tag> items;

        private Handler handler;

        private TextView tipText;

        private DialogInterface.OnDismissListener dismissListener;

        private Runnable countdownTask;

        /**
         * Seconds left; reset to 10 by startCountdown and lowered by one on each tick.
         */
        private int countdown;


        /**
         * Code of the selected Tag, 0 while nothing has been chosen since the last refresh;
         * deselecting a button keeps the old code but disables OK.
         */
        private int selectedPunishment;

        private Button item1Button;
        private Button item2Button;
        private Button item3Button;
        private Button okButton;

        private RoomCallback connection;



        public Builder(Context context, RoomCallback connection, Handler handler) {
            this.items = new ArrayList<>();
            this.context = context;
            this.connection = connection;

            this.handler = handler;
        }


        /**
         * Copies the given list, so later changes to the caller's list do not reach the dialog;
         * null or empty gives no items. Before createDialog the refresh is skipped, and it runs
         * once the views are built.
         */
        public Builder setItems(List<Tag> items) {
            this.items.clear();
            if (items != null && !items.isEmpty()) {
                this.items.addAll(items);
            }
            refreshItemTexts();
            return this;
        }

        /**
         * Resets the selection, the tip and OK, then enables one button per item: with two items
         * the first two are enabled and labelled and the third is disabled. A disabled button
         * keeps whatever text it had before.
         */
        private void refreshItemTexts() {
            if (tipText == null) {
                return;
            }
            selectedPunishment = 0;
            tipText.setText(context.getString(R.string.kk_pk_punishment_select_tip, 10));
            okButton.setEnabled(false);
            item1Button.setSelected(false);
            item2Button.setSelected(false);
            item3Button.setSelected(false);

            item1Button.setEnabled(items.size() > 0);
            item2Button.setEnabled(items.size() > 1);
            item3Button.setEnabled(items.size() > 2);

            if (items.size() > 0) {
                item1Button.setText(items.get(0).value);
            }

            if (items.size() > 1) {
                item2Button.setText(items.get(1).value);
            }

            if (items.size() > 2) {
                item3Button.setText(items.get(2).value);
            }
        }

        /**
         * Builds the dialog only on first use, and restarts the countdown from 10 on every call.
         */
        public Builder show() {
            if (dialog != null) {
                dialog.show();
            } else {
                createDialog();
                dialog.show();
            }
            startCountdown();

            return this;
        }

        public boolean isShowing() {
            return dialog != null && dialog.isShowing();
        }

        public void dismiss() {
            if (dialog != null) {
                dialog.dismiss();
            }

        }

        /**
         * Every call creates a new dialog and new views, replacing the previous ones.
         */
        public Builder createDialog() {
            dialog = new PunishmentSelectDialog(context);
            View view = LayoutInflater.from(context).inflate(R.layout.kk_room_pk_punishment_select_layout, null);
            view.setFocusable(true);

            item1Button = view.findViewById(R.id.punishment_item1);
            item2Button = view.findViewById(R.id.punishment_item2);
            item3Button = view.findViewById(R.id.punishment_item3);
            Button autoButton = view.findViewById(R.id.punishment_auto);
            okButton = view.findViewById(R.id.select_ok);
            tipText = view.findViewById(R.id.select_tip_txt);
            refreshItemTexts();

            tipText.setText(context.getString(R.string.kk_pk_punishment_select_tip, 10));


            // The buttons act as a radio group that can be emptied: selecting one clears the other
            // two and enables OK, while pressing the selected one again clears it and disables OK.
            item1Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item1Button.isSelected()) {
                        item1Button.setSelected(false);
                        okButton.setEnabled(false);
                    } else {
                        selectedPunishment = items.get(0).code;
                        item1Button.setSelected(true);
                        item2Button.setSelected(false);
                        item3Button.setSelected(false);
                        okButton.setEnabled(true);
                    }
                }
            });
            item2Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item2Button.isSelected()) {
                        item2Button.setSelected(false);
                        okButton.setEnabled(false);
                    } else {
                        selectedPunishment = items.get(1).code;
                        item2Button.setSelected(true);
                        item1Button.setSelected(false);
                        item3Button.setSelected(false);
                        okButton.setEnabled(true);
                    }
                }
            });
            item3Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item3Button.isSelected()) {
                        item3Button.setSelected(false);
                        okButton.setEnabled(false);
                    } else {
                        selectedPunishment = items.get(2).code;
                        item3Button.setSelected(true);
                        item2Button.setSelected(false);
                        item1Button.setSelected(false);
                        okButton.setEnabled(true);
                    }
                }
            });
            // Sends -1 in place of a Tag code, whatever is selected.
            autoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (connection != null) {
                        connection.onText(SocketMessageBuilder.buildPunishmentQuery(-1));
                    }
                    dismiss();
                }
            });

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (connection != null) {
                        connection.onText(SocketMessageBuilder.buildPunishmentQuery(selectedPunishment));
                    }
                    dismiss();
                }
            });



            // Runs however the dialog closes: OK, auto, the end of the countdown or a call to
            // dismiss. Removing the task stops further ticks, and the listener gets the builder's
            // dialog rather than the callback argument.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (countdownTask != null && handler != null) {
                        handler.removeCallbacks(countdownTask);
                    }
                    items.clear();
                    if (dismissListener != null) {
                        dismissListener.onDismiss(Builder.this.dialog);
                    }
                }
            });

            // The back key cannot close it; only the buttons or the countdown do.
            dialog.setCancelable(false);

            dialog.setContentView(view);

            applyDialogLayout(dialog);

            return this;
        }


        private void applyDialogLayout(Dialog dialog) {
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // A fixed size in dp converted to pixels; for example, density 3 gives 885 by 1209.
            params.width = (int) (295f * AppEnvironment.screenDensity);
            params.height = (int) (403f * AppEnvironment.screenDensity);
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }


        /**
         * One Runnable is created and reused, and removing it before posting keeps a single
         * pending tick even when show is called twice. Trace: the first tick drops countdown from
         * 10 to 9 and shows 9, and so on down to 1; the tenth tick reaches 0 and dismisses, about
         * ten seconds after show. Without a handler nothing is posted and the dialog stays open.
         */
        private Builder startCountdown() {

            if (countdownTask == null) {
                countdownTask = new Runnable() {
                    @Override
                    public void run() {
                        countdown = countdown - 1;
                        if (countdown > 0 && handler != null) {
                            handler.removeCallbacks(countdownTask);
                            handler.postDelayed(countdownTask, 1000);
                            tipText.setText(context.getString(R.string.kk_pk_punishment_select_tip, countdown));
                        } else {
                            dismiss();
                        }
                    }
                };
            }

            if (handler != null) {
                handler.removeCallbacks(countdownTask);
                handler.postDelayed(countdownTask, 1000);
            }
            countdown = 10;
            tipText.setText(context.getString(R.string.kk_pk_punishment_select_tip, countdown));
            return this;
        }


    }


}
