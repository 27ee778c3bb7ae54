package app.dialog;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.common.StringIds;
import app.config.FeedbackSink;
import app.config.ScreenTracker;
import app.credentials.CredentialSource;
import app.credentials.CredentialWriter;
import app.media.DisplayUtils;
import app.validation.CredentialValidator;
import app.wifi.SecurityType;

/**
 * Описывает презентер для диалогового окна редактирования учетных данных.
 */
public class CredentialDialogPresenter {

    // Режим создания новых учетных данных
    public final static int DIALOG_MODE_NEW = 0;

    // Сами данные
    private final PresenterView view;
    /**
     * The context CredentialWriter saves the network with on confirm.
     */
    private final Context context;
    private final boolean enabled;
    private final FeedbackSink listener;
    /**
     * These fields are filled from the sixth and seventh constructor arguments. The dialog passes
     * router.resourceProvider and router.coreProvider in those positions.
     */
    private final ScreenTracker dataSource;

    // Список опций для спиннера
    private List options;
    // Выбранная опция
    private int selectedIndex = 0;

    // Актуальные данные
    private int mode;

    /**
     * view - вид, который использует презентер.
     * context - контекст.
     * enabled - флаг из настроек диалогового окна.
     * credentialSource, credentialValidator - не сохраняются.
     * dataSource, listener - провайдеры ядра.
     */
    public CredentialDialogPresenter(
            PresenterView view,
            Context context,
            boolean enabled,
            CredentialSource credentialSource,
            CredentialValidator credentialValidator,
            ScreenTracker dataSource,
            FeedbackSink listener
    ) {
        // Запоминаем переменные
        this.view = view;
        // credentialSource and credentialValidator are accepted but not kept. The dialog passes
        // null for both.
        this.context = context;
        this.enabled = enabled;
        this.dataSource = dataSource;
        this.listener = listener;
    }

    /**
     * Позволяет обновить видимость области с опциями.
     */
    private void updateOptionsVisibility() {

        // Если выбран первый элемент
        if (selectedIndex == 0)

            // Скрываем секцию с опциями
            view.hidePasswordSection();

            // Если выбран другой элемент
        else
            // Показываем секцию с опциями
            view.showPasswordSection();
    }

    /**
     * Позволяет устанавливать отображение пароля в зависимости от настроек.
     */
    private void updatePasswordVisibility() {

        // Если показываются пароли
        if (view.isShowPasswordChecked())

            // Показываем пароль в открытом виде
            view.unmaskPassword();
        else
            // Показываем замаскированный пароль
            view.maskPassword();
    }

    /**
     * Позволяет определить состояние кнопки подтверждения.
     */
    private void updateConfirmState() {

        // Если ничего не выбрано или выбран первый элемент
        if (selectedIndex == -1 || selectedIndex == 0)

            // Включаем кнопку подтверждения
            view.setPositiveButtonEnabled(true);
        else {
            // В зависимости от длины пароля
            view.setPositiveButtonEnabled(view.getPassword().length() >= 8);
        }
    }

    /**
     * Возвращает режим текущего диалогового окна.
     */
    public int getMode() {
        // mode starts at 0, which equals DIALOG_MODE_NEW. The dialog labels the positive button
        // with the create action until mode changes.
        return mode;
    }

    /**
     * Вызывается при нажатии кнопки отмены диалогового окна.
     * Закрывать диалоговое окно не нужно, движок сам это сделает.
     */
    public void onCancel() {}

    /**
     * Вызывается при подтверждении (нажатии кнопки OK) диалогового окна.
     * Закрывать диалоговое окно не нужно, движок сам это сделает.
     */
    public void onConfirm() {

        // Передаем введенные данные учетной записи; a refusal is told to the user
        if (!CredentialWriter.write(context, view.getName(), selectedIndex, view.getPassword())) {
            listener.showResource(StringIds.stringIdWifiError, false);
        }
    }

    /**
     * Вызывается при отображении диалогового окна редактирования учетных данных.
     */
    public void onDialogShown() {

        // Обновляем состояние кнопки ОК
        updateConfirmState();
    }

    /**
     * Позволяет загрузить данные на представление.
     */
    public void load() {
        // Spinner positions map to type indexes: 0 an open network, 1 one with a password
        options = new ArrayList();
        options.add(0);
        options.add(1);
        view.setTypes(Arrays.asList(DisplayUtils.getSecurityLabel(context, SecurityType.NONE, null),
                DisplayUtils.getSecurityLabel(context, SecurityType.PSK, null)));

        updateOptionsVisibility();
        updatePasswordVisibility();
    }

    /**
     * Получает аргументы диалогового окна.
     */
    public void restoreState(Bundle savedInstanceState) {}

    /**
     * Вызывается при изменении текста в визуальном элементе.
     */
    public void onTextChanged() {

        // Обновляем состояние кнопки ОК
        updateConfirmState();
    }

    /**
     * Вызывается при переключении флага отображения пароля.
     */
    public void onPasswordToggled() {

        // Обновляем видимость пароля
        updatePasswordVisibility();
    }

    /**
     * Вызывается при изменении выбранного элемента в спиннере.
     */
    public void onItemSelected() {

        // Получаем выбранный индекс
        this.selectedIndex = (Integer) options.get(view.getSelectedTypePosition());

        // Обновляем видимость элементов выбора
        updateOptionsVisibility();

        // Обновляем состояние кнопки ОК
        updateConfirmState();
    }

    // Вид, с которым работает презентер
    public interface PresenterView {

        /**
         * Read on each toggle. True shows the password unmasked, false masks it.
         */
        boolean isShowPasswordChecked();

        // Используется для установки состояния кнопки подтверждения
        public void setPositiveButtonEnabled(boolean enabled);

        // Заполнить спиннер подписями типов учетных данных
        public void setTypes(List labels);

        // Позиция выбранного типа учетных данных
        public int getSelectedTypePosition();

        // Получить имя учетной записи
        public String getName();

        // Получить пароль учетной записи
        public String getPassword();

        // Замаскировать пароль учетной записи
        public void maskPassword();

        // Отобразить пароль учетной записи
        public void unmaskPassword();

        // Скрыть секцию паролей
        public void hidePasswordSection();

        // Отобразить секцию паролей
        public void showPasswordSection();
    }
}
