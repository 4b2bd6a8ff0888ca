package com.amazon.redstone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import com.amazon.inputmethod.keyboard.AuxiliaryKeyboardSwitcher;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does the host's part for the keyboard service, as the system does: a host activity with a
 * focused text field, the service created, bound to the field, input started and the keyboard
 * shown through its InputMethod interface.
 */
public final class ImeHost {
    public final Activity activity;
    public final EditText editor;
    public final FireKeyboardService ime;
    public final InputMethod inputMethod;
    private final ServiceController<FireKeyboardService> mController;

    private ImeHost(Activity activity, EditText editor, ServiceController<FireKeyboardService> controller,
            InputMethod inputMethod) {
        this.activity = activity;
        this.editor = editor;
        this.ime = controller.get();
        this.inputMethod = inputMethod;
        mController = controller;
    }

    public static ImeHost start() {
        // The device plays the keyboard's sounds: every sound is a short clip to Robolectric's player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final EditText editor = new EditText(activity);
        activity.setContentView(editor);
        editor.requestFocus();
        final EditorInfo editorInfo = new EditorInfo();
        final InputConnection ic = editor.onCreateInputConnection(editorInfo);

        // As in a new process, the switcher (a singleton) starts with its default input view layout.
        AuxiliaryKeyboardSwitcher.getInstance().setInputViewLayout(R.layout.input_view);
        final ServiceController<FireKeyboardService> controller = Robolectric.buildService(FireKeyboardService.class);
        controller.create();
        final FireKeyboardService ime = controller.get();
        final InputMethod im = ime.onCreateInputMethodInterface();
        // attachToken needs the window manager service, which Robolectric lacks: give the soft-input
        // window its token the way attachToken would.
        ReflectionHelpers.callInstanceMethod(ime.getWindow(), "setToken",
                ReflectionHelpers.ClassParameter.from(IBinder.class, new Binder()));
        im.bindInput(new InputBinding(ic, null, Process.myUid(), Process.myPid()));
        im.startInput(ic, editorInfo);
        im.showSoftInput(0, null);
        idle();
        return new ImeHost(activity, editor, controller, im);
    }

    /** Ends the service, as the system does when it lets the keyboard go. */
    public void stop() {
        mController.destroy();
        idle();
    }

    /** The input view the keyboard switcher made. */
    public View inputView() {
        return AuxiliaryKeyboardSwitcher.getInstance().getInputView();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
