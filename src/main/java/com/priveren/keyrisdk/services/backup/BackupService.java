/*
 * Declares an asynchronous, coroutine-style source of backed-up strings: each method takes a
 * Continuation and returns its value or a suspension marker, covering a backup by card ID, one
 * preference by key, or all preferences as a map.
 */
package com.priveren.keyrisdk.services.backup;

import java.util.Map;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BackupService {
    @Nullable
    Object fetchBackup(@NotNull String cardID, @NotNull Continuation<? super String> continuation);

    @Nullable
    Object getPref(@NotNull String key, @NotNull Continuation<? super String> continuation);

    @Nullable
    Object getAllPrefs(@NotNull Continuation<? super Map<String, String>> continuation);
}
