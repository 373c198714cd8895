package com.branerix.cloudsuite.portal.core.services;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps objects of one type in a text file, one JSON object per line; line i holds object i.
 * The file is shared by every client that names it, so it is only ever appended to or changed in
 * place, never emptied.
 */
public class CSPLogger<T> {
    /**
     * One Gson instance serves every logger. Gson instances can be shared between threads.
     */
    private static final Gson GSON = new Gson();

    private final Path filePath;
    private final Class<T> type;

    public CSPLogger(String filePath, Class<T> type) {
        // A relative path resolves against the working directory.
        this.filePath = Paths.get(filePath);
        this.type = type;
    }

    /**
     * The directory the program runs in.
     */
    public static String projectDirectoryPath() {
        return System.getProperty("user.dir");
    }

    /**
     * Creates the file and its directories when they are missing; an existing file is kept as is.
     */
    public synchronized void create() throws IOException {
        // Making the path absolute first gives a bare file name a parent directory to create.
        Path directoryPath = filePath.toAbsolutePath().getParent();
        if (directoryPath != null) {
            Files.createDirectories(directoryPath);
        }

        if (!Files.exists(filePath)) {
            Files.createFile(filePath);
        }
    }

    public synchronized List<T> fetchObjects() throws IOException {
        List<T> objects = new ArrayList<>();
        // An empty file gives an empty list. Each line must hold one complete JSON object of the
        // given type.
        for (String line : Files.readAllLines(filePath, StandardCharsets.UTF_8)) {
            objects.add(GSON.fromJson(line, type));
        }

        return objects;
    }

    /**
     * Appends the object as a new last line.
     */
    public synchronized void log(T object) throws IOException {
        String line = GSON.toJson(object) + System.lineSeparator();
        // CREATE makes a missing file but not missing directories. Those come from create().
        Files.write(filePath, line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    /**
     * Replaces the object on the given zero-based line, rewriting the file in place.
     */
    public synchronized void replaceLine(int lineIndex, T object) throws IOException {
        List<String> lines = Files.readAllLines(filePath, StandardCharsets.UTF_8);
        // An index outside the file's lines throws IndexOutOfBoundsException before anything is
        // written, so the file is left unchanged.
        lines.set(lineIndex, GSON.toJson(object));
        // The default options truncate the file before writing the whole list back, one line
        // separator after each line.
        Files.write(filePath, lines, StandardCharsets.UTF_8);
    }
}
