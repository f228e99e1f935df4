/*
 * Signals a missing file as a BoxError with a fixed message.
 */
package ru.raldazo.dropbox.errors;

import ru.raldazo.socketcore.error.BoxError;

public class FileNotExistError extends BoxError {
    public FileNotExistError() {
        super("File not exist!!");
    }
}
