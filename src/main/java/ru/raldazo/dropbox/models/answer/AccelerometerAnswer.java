package ru.raldazo.dropbox.models.answer;

/**
 * Ответ от сервера на комманду отправки данных.
 */
public class AccelerometerAnswer extends LocationAnswer {
}
