package app.service;

import android.content.Intent;
import android.os.Bundle;

import app.devices2.DeviceInfo;
import app.transfer4.TransferItem;

/** Интерфейс для создания Intent-ов для различных операций */
public interface IntentFactory {
    /** Создает Intent для просмотра файла
     * @param filePath Путь к файлу */
    Intent createViewIntent(String filePath);

    /** Создает Intent для файла с заголовком
     * @param fileItem Файл
     * @param chooserTitle Заголовок */
    Intent createFileIntent(TransferItem fileItem, String chooserTitle);

    /** Создает Intent для экрана настроек */
    Intent createSettingsIntent();

    /** Создает Intent для уведомления об устройстве
     * @param deviceInfo Данные устройства */
    Intent createNotificationIntent(DeviceInfo deviceInfo);

    /** Создает Intent для редактирования файла
     * @param fileItem Файл */
    Intent createEditIntent(TransferItem fileItem);

    /** Создает Intent с данными для отправки */
    Intent createSendIntent(long connectionId, String[] fileNames, long[] fileSizes,
                            String[] fileLabels, long[] fileTypes, String contactId, Bundle extras);
}
