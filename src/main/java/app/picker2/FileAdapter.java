package app.picker2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.common.ColorRes;
import app.common.LayoutIds;
import app.common.StringIds;
import app.common.ViewIds;
import app.files.FileItem;
import app.media.DisplayUtils;

/**
 * Адаптер списка файлов и папок для RecyclerView.
 */
public class FileAdapter extends RecyclerView.Adapter {

    /**
     * Возможные варианты выбора элементов
     */
    public enum ChoiceMode {

        // Только просмотр
        NoChoise,

        // С выбором файлов и папок
        ChooseAll,

        // С выбором только файлов
        ChooseFilesOnly
    }

    /**
     * ViewHolder для элементов списка
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        // Заголовок элемента
        TextView titleView;

        //Подзаголовок/описание элемента
        TextView subtitleView;

        // Иконка файла/папки
        ImageView iconView;

        //Чекбокс выбора элемента
        CheckBox checkBox;

        /**
         * View lookups happen once per holder. Recycled rows reuse these references instead of
         * searching again.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);


            // Находим виды элемента
            titleView = (TextView) itemView.findViewById(ViewIds.itemTitle);
            subtitleView = (TextView) itemView.findViewById(ViewIds.itemSubtitle);
            iconView = (ImageView) itemView.findViewById(ViewIds.itemIcon);
            checkBox = (CheckBox) itemView.findViewById(ViewIds.itemCheckbox);
        }
    }

    /**
     * Интерфейс для обработки событий выбора в адаптере
     */
    public interface SelectionListener {
        // Обработчик изменения выделения элементов
        void onSelectionChanged();

        // Обработчик клика по элементу
        void onItemClick(FileItem fileItem);

        // Обработчик долгого клика по элементу
        void onItemLongClick(FileItem fileItem);
    }

    // Обработчик изменения выделения элементов
    private SelectionListener listener;

    // Элементы списка
    private final List<FileItem> items;

    // Выделенные элементы
    private final Set<FileItem> selectedItems;

    // Слушатель изменения чекбоксов
    private CheckBox.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {

        // Обработчик события изменения чекбоксов
        @Override
        public void onCheckedChanged(
                CompoundButton buttonView,
                boolean isChecked
        ) {

            // Получаем соответствующий данному чекбоксу файл
            FileItem fileItem = (FileItem) buttonView.getTag();

            // Если отметка снята
            if (!isChecked) {

                // Убираем данный файл из списка выбранных
                removeSelection(fileItem);
            } else {

                // Если данный файл еще не добавлен в список
                if (!isSelected(fileItem)) {

                    // Добавляем его
                    addSelection(fileItem);
                }
            }

            // Уведомляем об изменении селекторов
            notifySelectionChanged();
        }
    };

    // Слушатель клика
    private View.OnClickListener clickListener = new View.OnClickListener() {

        // In a choice mode, tapping a readable file toggles its checkbox instead of opening it.
        // The toggle fires checkChangeListener, which updates the selection and notifies. Folders
        // and unreadable files fall through to onItemClick, even in ChooseAll.
        @Override
        public void onClick(View v) {

            // Если режим с возможностью выбора файлов
            if (
                    choiceMode != ChoiceMode.NoChoise) {

                // Получаем соответствующий данному элементу файл
                FileItem fileItem = (FileItem) v.getTag();

                // Файл и он читаем
                if (fileItem.isFile &&
                        fileItem.canRead) {

                    // Получаем чекбокс
                    CheckBox checkBox = (CheckBox) v.findViewById(ViewIds.itemCheckbox);

                    // Переключаем состояние, чтобы вызвался слушатель
                    checkBox.toggle();

                    // Выходим
                    return;
                }
            }

            // Without a listener, taps that do not toggle a checkbox are dropped.
            if (listener == null) return;

            // Получаем tag
            FileItem fileItem = (FileItem) v.getTag();

            // Сообщаем об этом слушателю
            listener.onItemClick(fileItem);
        }
    };

    //Слушатель долгого клика
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {

            // Returning false leaves the long press unconsumed, so a normal click can still follow
            // on release.
            if (listener == null) return false;

            // The tag is the FileItem set in bindItem for this row.
            FileItem fileItem = (FileItem) v.getTag();

            listener.onItemLongClick(fileItem);

            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    };

    // Режим выбора
    private final ChoiceMode choiceMode;

    // Интерфейс для создания view элементов
    private final LayoutInflater inflater;

    // Контекст приложения
    private final Context context;

    //Иконка папки (кэшированная)
    private final Bitmap folderIcon;

    //Иконка файла (кэшированная)
    private final Bitmap fileIcon;

    /**
     * Создает новый адаптер для списка файлов.
     *
     * @param choiceMode         Режим выбора элементов
     * @param inflater   Инфлейтер для создания view
     * @param context Контекст активности
     */
    public FileAdapter(ChoiceMode choiceMode, LayoutInflater inflater, Context context) {
        // Инициализация из параметров конструктора
        this.choiceMode = choiceMode;
        this.inflater = inflater;
        this.context = context;

        // Загрузка иконок из ресурсов
        folderIcon = BitmapFactory.decodeResource(context.getResources(), ColorRes.folderIcon);
        // Both icons are decoded once per adapter and shared by every row.
        fileIcon = BitmapFactory.decodeResource(context.getResources(), ColorRes.fileIcon);

        // Инициализация изменяемых коллекций
        items = new ArrayList<>();
        // Selection depends on FileItem equality and hashing. Equal items count as one selection.
        selectedItems = new HashSet<>();
    }

    /**
     * Устанавливает список элементов для отображения и сбрасывает выделение.
     *
     * @param items Коллекция элементов для отображения
     */
    public void setItems(Collection<FileItem> items) {

        // Очищаем элементы
        this.items.clear();

        // Очищаем все выборы
        this.selectedItems.clear();

        // Добавляем новые элементы файлов
        this.items.addAll(items);

        // Сообщаем, что данные изменились
        notifyDataSetChanged();

        // Сообщаем об изменении выделения
        notifySelectionChanged();
    }

    /**
     * Добавляет элемент в выделение.
     * @param selection элемент, который требуется выделить
     */
    private void addSelection(FileItem selection) {

        // A null item, such as an untagged checkbox, is ignored.
        if (selection == null) return;

        // Добавляем в список
        this.selectedItems.add(selection);
    }

    /**
     * Убирает элемент из выделения.
     * @param selection элемент, с которого требуется снять выделение
     */
    private void removeSelection(FileItem selection) {

        if (selection == null) return;

        // Удаляем из списка
        this.selectedItems.remove(selection);
    }

    /**
     * Определяет, выбран ли данный элемент
     * @param selection элемент, который требуется проверить
     */
    private boolean isSelected(FileItem selection) {

        // Returns false for null and for items never added.
        return this.selectedItems.contains(selection);
    }

    /**
     * Сообщает об изменении выделения
     */
    private void notifySelectionChanged() {

        // This fires even when nothing changed, for example when bindItem calls setChecked and the
        // checkbox listener runs during binding.
        if (listener != null) {
            listener.onSelectionChanged();
        }
    }

    /**
     * Переключить состояние элемента
     */
    public void toggleSelection(FileItem selection) {

        // Если элемент выбран
        if (isSelected(selection)) {

            // Убираем метку
            removeSelection(selection);
        } else {

            // Добавляем метку
            addSelection(selection);
        }

        // Обновляем отображение
        notifyDataSetChanged();

        // Сообщаем об изменении выборок
        notifySelectionChanged();
    }

    /**
     * Возвращает список отмеченных позиций в списке
     */
    public List<Integer> getSelectedPositions() {

        // Создаем новый список
        List<Integer> positions = new ArrayList<>();

        // Перебираем выборки
        for (FileItem selection : selectedItems) {

            // И добавляем позиции
            positions.add(items.indexOf(selection));
        }

        // An item that is selected but not in items gives -1. Order follows the set's iteration,
        // not list order.
        return positions;
    }

    /**
     * Возвращает выбранные элементы.
     *
     * @return Коллекция выбранных файлов и папок
     */
    public Collection<FileItem> getSelectedItems() {

        // This is the live set, not a copy. Later selection changes show through, and changes made
        // by the caller alter the selection.
        return selectedItems;
    }

    /**
     * Получает элемент списка по указанной позиции
     * @param position Позиция элемента в списке
     * @return Элемент или null если позиция некорректна
     */
    public FileItem getItem(int position) {

        // Проверяем границы
        if (position < 0 || position >= items.size())
            return null;

        // Возвращаем элемент
        return items.get(position);
    }

    /**
     * Связывает данные элемента с его ViewHolder для отображения
     * Вызывается при прокрутке списка для переиспользования View
     *
     * @param viewHolder ViewHolder для заполнения
     * @param position   Позиция элемента в списке
     */
    public void bindItem(ItemViewHolder viewHolder, int position) {

        // Получаем элемент списка для данной позиции
        FileItem fileItem = getItem(position);

        // Если таких данных нет
        if (fileItem == null) return;

        // Устанавливаем во вьюхи элемента файл
        viewHolder.checkBox.setTag(fileItem);
        // Tags must be set before setChecked below. The checkbox listener fires on a state change
        // and reads the tag, and a recycled row's old tag would change the wrong item's selection.
        viewHolder.itemView.setTag(fileItem);

        // Устанавливаем заголовок элемента
        viewHolder.titleView.setText(fileItem.getName());

        // В зависимости от режима отображения
        if (choiceMode == ChoiceMode.NoChoise || // Не разрешен выбор 
                choiceMode == ChoiceMode.ChooseFilesOnly && fileItem.isDirectory || // Разрешен выбор только файлов
                !fileItem.canRead) { // Нет доступа на чтение 

            // Скрываем чекбокс
            viewHolder.checkBox.setVisibility(View.GONE);
        } else {

            // Отображаем чекбоксы
            viewHolder.checkBox.setVisibility(View.VISIBLE);

            // Узнаем не выбран ли данный файл
            boolean itemIsSelected = isSelected(fileItem);

            // Если да
            if (itemIsSelected) {

                // Включаем его
                viewHolder.checkBox.setChecked(true);
            } else {

                // Отключаем
                viewHolder.checkBox.setChecked(false);
            }
        }

        // Если файл - папка
        if (fileItem.isDirectory) {

            // Отображаем иконку папки
            viewHolder.iconView.setImageBitmap(folderIcon);

            // Получаем признак доступности папки
            boolean readable = fileItem.canRead;

            // Если папка недоступна
            if (!readable) {

                // Отображаем подсказку
                viewHolder.subtitleView.setVisibility(View.VISIBLE);
                viewHolder.subtitleView.setText(context.getText(StringIds.noReadAccess));
                // This opaque ARGB color stays on the recycled view until a file row resets it.
                viewHolder.subtitleView.setTextColor(0xFFD32F2F);
            } else
                // Скрываем подпись
                viewHolder.subtitleView.setVisibility(View.GONE);
        } else { // Если это файл      

            // Получаем цвет вторичного текста
            int colorVariable = DisplayUtils.getThemeColor(android.R.attr.textColorSecondary, context);

            // Отображаем иконку файла
            viewHolder.iconView.setImageBitmap(fileIcon);

            // Отображаем текст с размером файла
            viewHolder.subtitleView.setVisibility(View.VISIBLE);
            viewHolder.subtitleView.setText(DisplayUtils.formatFileSize(fileItem.getSize(), context));
            // The color is reset on every file row because a recycled row may still carry the
            // color set for unreadable folders.
            viewHolder.subtitleView.setTextColor(colorVariable);
        }
    }

    /**
     * Создает новый ViewHolder для элемента списка
     * Вызывается когда нужно создать новый View
     */
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // Инфлейтим вью
        View view = this.inflater.inflate(LayoutIds.fileItem, viewGroup, false);

        // Создаем вьюхолдер
        ItemViewHolder itemViewHolder = new ItemViewHolder(view);

        // Устанавливаем слушатель
        itemViewHolder.checkBox.setOnCheckedChangeListener(checkChangeListener);

        // Устанавливаем обработчик клика
        view.setOnClickListener(clickListener);

        // Устанавливаем слушатель
        view.setOnLongClickListener(longClickListener);

        // Возвращаем вьюху
        return itemViewHolder;
    }

    /**
     * Восстанавливает ранее сохраненное выделение элементов
     *
     * @param selectedPositions позиции выделенных элементов
     */
    public void restoreSelection(List<Integer> selectedPositions) {
        // Очищаем текущее выделение
        selectedItems.clear();

        // Восстанавливаем выделение по позициям
        for (int position : selectedPositions) {
            // Positions must be valid for the current items, or get throws. -1 from
            // getSelectedPositions fails here. Call this after setItems, because setItems clears
            // the selection.
            addSelection(items.get(position));
        }

        // Обновляем отображение
        notifyDataSetChanged();

        // Сообщаем об изменении выделения
        notifySelectionChanged();
    }

    /**
     * Устанавливает слушателя событий выбора
     * @param listener Слушатель изменения выбора или null для сброса
     */
    public void setSelectionListener(SelectionListener listener) {

        // With null, clicks, long clicks and selection notifications are skipped, but the
        // selection itself still changes.
        this.listener = listener;
    }

    /**
     * Возвращает общее количество элементов в списке
     */
    @Override
    public int getItemCount() {

        // Counts all items, including ones whose checkbox is hidden.
        return items.size();
    }

    // Привязывает данные элемента к view с указанной позиции
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // Привязываем данные
        bindItem((ItemViewHolder) viewHolder, position);
    }
}
