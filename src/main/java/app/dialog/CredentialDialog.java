package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

import app.common.DimenIds;
import app.common.LayoutIds;
import app.common.StringIds;
import app.common.ViewIds;
import app.settings.ActivityBundle;
import app.settings.ScopedDialogFragment;
import app.settings.ScreenState;

/**
 * Диалог создания/редактирования учетных данных.
 */
public class CredentialDialog extends ScopedDialogFragment implements CredentialDialogPresenter.PresenterView {

    // Виды
    private EditText nameField = null;          //поле ввода имени
    /**
     * These views are bound in onCreateDialog. The presenter's view callbacks, other than
     * setPositiveButtonEnabled, expect them to be set by then.
     */
    private Spinner typeSpinner = null;         //спиннер с типом учетных данных
    private EditText passwordField = null;      //поле ввода пароля
    private LinearLayout optionsLayout = null;  //контейнер с опциями
    private CheckBox showPasswordCheck = null;  //чекбокс для отображения пароля
    /**
     * This stays null until the dialog is shown. Before that, setPositiveButtonEnabled does
     * nothing, and onDialogShown then applies the real state.
     */
    private Button positiveButton = null;       //кнопка подтверждения

    // Презентер
    private CredentialDialogPresenter presenter;

    // Настройки диалогового окна
    private ActivityBundle presenterSettings;

    /**
     * Позволяет получить экземпляр данного диалогового окна для отображения его на экране.
     */
    public static CredentialDialog newInstance() {
        // No arguments are put into the fragment here. The presenter gets its settings in
        // onCreateScope and its state in onInitData.
        return new CredentialDialog();
    }

    /**
     * Возвращает имя учетных данных, указанное пользователем.
     * Метод вызывается презентером.
     */
    @Override
    public String getName() {
        // The text is returned as typed, with no trimming. An empty field gives an empty string.
        return this.nameField.getText().toString();
    }

    /**
     * Возвращает true, если опция показа пароля включена.
     * Метод вызывается презентером.
     */
    @Override
    public boolean isShowPasswordChecked() {
        return this.showPasswordCheck.isChecked();
    }

    /**
     * Вызывается при создании диалогового окна.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Получаем главную активность
        FragmentActivity activity = getActivity();

        // Создаем построитель диалогового окна
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, DimenIds.materialDialogTheme);

        // Создаем вид для диалогового окна
        View dialogView = View.inflate(activity, LayoutIds.credentialDialog, null);

        // Получаем вид с именем учетных данных
        nameField = (EditText) dialogView.findViewById(ViewIds.nameInput);

        // В зависимости от настроек
        if (this.presenterSettings.isEnabled()) {

            // Наименование поля ввода (TextInputLayout holds its EditText in an inner frame)
            TextInputLayout inputLayout = (TextInputLayout) this.nameField.getParent().getParent();
            // The hint is set only when the dialog settings are enabled. Otherwise the layout
            // keeps its own hint.
            inputLayout.setHint("Name");
        }

        // Получаем вид со спиннером
        typeSpinner = (Spinner) dialogView.findViewById(ViewIds.typeSpinner);

        // Получаем вид с полем ввода пароля
        this.passwordField = (EditText) dialogView.findViewById(ViewIds.passwordInput);

        // Получаем контейнер с опциями
        optionsLayout = (LinearLayout) dialogView.findViewById(ViewIds.optionsLayout);

        // Получаем чекбокс с опцией отображения пароля
        showPasswordCheck = (CheckBox) dialogView.findViewById(ViewIds.showPasswordCheckbox);

        // Устанавливаем слушателя изменения текста для поля ввода пароля
        passwordField.addTextChangedListener(new TextWatcher() {

            // Only onTextChanged is needed. The other two watcher callbacks are left empty on
            // purpose.
            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit rechecks the confirm button. For a type other than index 0, the
                // password needs at least 8 characters, so 7 keeps the button disabled and 8
                // enables it.
                presenter.onTextChanged();
            }
        });

        // Список для адаптера
        spinnerItems = new ArrayList<String>();

        // Создаем адаптер для спиннера
        spinnerAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, spinnerItems) {

            // This affects only the collapsed spinner view. Drop-down rows come from
            // getDropDownView and keep their padding.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // Only the left padding is cleared. Top, right and bottom are copied back
                // unchanged.
                view.setPadding(0, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
                return view;
            }
        };

        // Устанавливаем вид для выпадающего списка спиннера
        spinnerAdapter.setDropDownViewResource(LayoutIds.spinnerDropdown);

        // Устанавливаем слушателя изменения выбранного элемента
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // The listener is attached before the adapter. The spinner also reports its initial
            // selection after layout, so the presenter sees one selection without any user input.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The presenter maps the spinner position to a type index. Index 0 hides the
                // options section and always enables confirm.
                presenter.onItemSelected();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Устанавливаем адаптер для спиннера
        typeSpinner.setAdapter(spinnerAdapter);

        // Устанавливаем слушателя изменения состояния чекбокса с опцией отображения пароля
        showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Masking is applied again from the checkbox state on every toggle.
                presenter.onPasswordToggled();
            }
        });

        // Подгружаем данные
        presenter.load();

        // Устанавливаем вид диалогового окна
        builder.setView(dialogView);

        // Устанавливаем слушателя подтверждения
        builder.setPositiveButton(presenter.getMode() == CredentialDialogPresenter.DIALOG_MODE_NEW
            ? StringIds.createAction
            : StringIds.saveAction, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // AlertDialog dismisses itself after this handler returns, so the presenter must
                // not close the dialog.
                presenter.onConfirm();
            }
        });

        // Устанавливаем слушателя отмены
        builder.setNegativeButton(StringIds.cancelAction, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This runs only for the negative button. Back press or an outside tap cancels the
                // dialog without calling this listener.
                presenter.onCancel();
            }
        });

        // Устанавливаем заголовок окна
        builder.setTitle(StringIds.credentialDialogTitle);

        // Разрешаем отмену диалога
        builder.setCancelable(true);

        // Создаем диалоговое окно
        Dialog dialog = builder.create();

        // Устанавливаем слушателя отображения диалогового окна
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            // Dialog buttons exist only once the dialog is shown, so the positive button is
            // fetched here and not in onCreateDialog.
            @Override
            public void onShow(DialogInterface dialogInterface) {

                // Получаем кнопку подтверждения
                positiveButton = ((AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_POSITIVE);

                // Извещаем презентер о том, что отобразили диалоговое окно
                presenter.onDialogShown();
            }
        });

        // Скрываем клавиатуру при отображении окна
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Возвращаем диалоговое окно
        return dialog;
    }

    /**
     * Вызывается для скрытия секции с опциями в окне редактирования учетных данных.
     * Метод вызывается презентером.
     */
    @Override
    public void hidePasswordSection() {
        // GONE, unlike INVISIBLE, also releases the section's space in the layout.
        this.optionsLayout.setVisibility(View.GONE);
    }

    @Override
    public void setTypes(List labels) {
        spinnerItems.clear();
        spinnerItems.addAll(labels);
        spinnerAdapter.notifyDataSetChanged();
    }

    /**
     * Возвращает позицию в списке выбранного элемента спиннера.
     * Метод возвращает -1, если ничего не выбрано.
     * Метод вызывается презентером.
     */
    @Override
    public int getSelectedTypePosition() {
        // Returns -1 (AdapterView.INVALID_POSITION) when the adapter is empty.
        return typeSpinner.getSelectedItemPosition();
    }

    /**
     * Both fields are created in onCreateDialog and are null before it runs.
     */
    private ArrayAdapter spinnerAdapter;
    /**
     * This list backs spinnerAdapter directly. After changing it, call notifyDataSetChanged on the
     * adapter.
     */
    private List spinnerItems;

    /*
     * Запоминает настройки и создает презентер.
     */
    @Override
    protected void onCreateScope(ScreenState screenState, ActivityBundle presenterSettings) {

        // Запоминаем настройки
        this.presenterSettings = presenterSettings;

        // Создаем презентер
        presenter = new CredentialDialogPresenter(
            this,
            getContext(),
            presenterSettings.isEnabled(),
            null,
            null,
            screenState.router.coreProvider,
            screenState.router.resourceProvider
        );
    }

    /**
     * Передает аргументы фрагмента презентеру.
     */
    @Override
    protected void onInitData(ActivityBundle settings, Bundle savedInstanceState) {

        // Восстанавливаем состояние презентера
        presenter.restoreState(getArguments());
    }

    /**
     * Возвращает пароль учетных данных, указанный пользователем.
     * Метод вызывается презентером.
     */
    @Override
    public String getPassword() {
        // Returns the raw text. Its length decides whether confirm is enabled.
        return this.passwordField.getText().toString();
    }

    /**
     * Делает пароль в эдитбоксе замаскированным.
     * Метод вызывается презентером.
     */
    @Override
    public void maskPassword() {
        this.passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    /**
     * Делает пароль в эдитбоксе видимым.
     * Метод вызывается презентером.
     */
    @Override
    public void unmaskPassword() {
        // A null transformation shows the characters as plain text.
        this.passwordField.setTransformationMethod(null);
    }

    /**
     * Устанавливает состояние кнопки ОК.
     * Метод вызывается презентером.
     */
    @Override
    public void setPositiveButtonEnabled(boolean enabled) {

        // Если кнопка подтверждения существует
        if (this.positiveButton != null) {

            // Устанавливаем состояние кнопки подтверждения
            this.positiveButton.setEnabled(enabled);
        }
    }

    /**
     * Вызывается для отображения секции с опциями в окне редактирования учетных данных.
     * Метод вызывается презентером.
     */
    @Override
    public void showPasswordSection() {
        this.optionsLayout.setVisibility(View.VISIBLE);
    }
}
