/*
 * Static helpers for file-system work: fixing folder separators, copying, moving and recursively
 * deleting files, reading a text file into lines, and writing text, line lists, streams or byte
 * arrays to files. The methods are independent and keep no state; TAMANHO_BUFFER only sets the
 * 1024-byte chunk size of the streaming copies. The text writers differ in encoding: save with a
 * String or List uses the platform default charset through PrintWriter, while saveUtf8 and
 * saveUsAscIi fix the charset.
 */
package br.com.pelveria.svn;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Classe utilizada para facilitar a manipulação dos arquivos
 */
public final class FileSvnUtils {

    private static final int TAMANHO_BUFFER = 1024;

    private FileSvnUtils() {
    }

    /**
     * Trims the value, switches every separator to the running platform's one and ensures exactly
     * one trailing separator: on Unix " pasta\\sub " becomes "pasta/sub/". The value must not be
     * blank after trimming, because its last character is read.
     */
    public static String correctFolderFormat(String value) {
        String newValue = value.trim();
        if (File.separator.equals("\\")) {
            newValue = newValue.replace("/", "\\");
            if (newValue.charAt(newValue.length() - 1) != '\\') {
                newValue = newValue.concat("\\");
            }
        } else {
            newValue = newValue.replace("\\", "/");
            if (newValue.charAt(newValue.length() - 1) != '/') {
                newValue = newValue.concat("/");
            }
        }
        return newValue;
    }

    public static File folderTemporary() {
        return new File(System.getProperty("java.io.tmpdir"));
    }

    public static void copy(File arquivoOrigem, File arquivoDestino) throws IOException {
        copy(arquivoOrigem.getAbsolutePath(), arquivoDestino.getAbsolutePath());
    }

    /**
     * The destination is opened first and truncated or created, so it exists, possibly empty, even
     * when the source cannot be opened.
     */
    public static void copy(String arquivoOrigem, String arquivoDestino) throws IOException {
        File origem = new File(arquivoOrigem);
        File destino = new File(arquivoDestino);

        try (OutputStream out = new FileOutputStream(destino);
             InputStream in = new FileInputStream(origem)) {
            byte[] buf = new byte[TAMANHO_BUFFER];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        }
    }

    /**
     * Deletes depth-first, because File.delete only removes empty directories. The first failed
     * delete throws a RuntimeException with no message, and whatever was already deleted stays
     * deleted.
     */
    public static void remove(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                remove(files[i]);
            }
        }
        if (!file.delete()) {
            throw new RuntimeException();
        }
    }

    /**
     * Keeps the file name inside pastaDestino. Files.move gets no options, so an existing file of
     * that name at the target makes it fail, and the IOException is rethrown as RuntimeException.
     */
    public static void move(File arquivo, File pastaDestino) {
        Path arquivoOrigemPath = arquivo.toPath();
        Path pastaDestinoPath = new File(pastaDestino.getAbsolutePath() + "/" + arquivo.getName()).toPath();

        System.out.println("MOVENDO " + arquivo.getAbsolutePath() + " PARA " + pastaDestinoPath.toString());
        try {
            Files.move(arquivoOrigemPath, pastaDestinoPath);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
        System.out.println("MOVIDO " + arquivo.getAbsolutePath() + " PARA " + pastaDestinoPath.toString());
    }

    /**
     * Takes the lower-cased text after the last dot: "Relatorio.PDF" gives "pdf", while ".config"
     * (dot at index 0) and "arquivo." (dot at the end) both give "".
     */
    public static String extensao(File f) {
        String ext = null;
        String s = f.getName();
        int i = s.lastIndexOf('.');

        if (i > 0 && i < s.length() - 1) {
            ext = s.substring(i + 1).toLowerCase(Locale.forLanguageTag("pt-BR"));
        }

        if (ext == null) {
            return "";
        } else {
            return ext;
        }
    }

    /**
     * Reads with the platform default charset and returns the lines without terminators; an empty
     * file gives an empty list.
     */
    public static List<String> content(File arquivo) throws IOException {
        FileReader fileReader = new FileReader(arquivo);

        BufferedReader lerArq = new BufferedReader(fileReader);
        List<String> linhas = new ArrayList<>();
        String linha = lerArq.readLine();

        if (linha != null) {
            linhas.add(linha);
        }

        while (linha != null) {
            linha = lerArq.readLine();
            if (linha != null) {
                linhas.add(linha);
            }
        }

        fileReader.close();

        return linhas;
    }

    public static void save(File arquivo, String conteudo) throws IOException {
        PrintWriter pw = new PrintWriter(arquivo);

        pw.append(conteudo);
        pw.flush();
        pw.close();
    }

    /**
     * Appends "\n" after every element regardless of platform, so the file always ends with a
     * newline unless the list is empty.
     */
    public static void save(File arquivo, List<String> lista) throws IOException {
        PrintWriter pw = new PrintWriter(arquivo);

        for (String conteudo : lista) {
            pw.append(conteudo + "\n");
        }

        pw.flush();
        pw.close();
    }

    /**
     * Copies until read returns -1 and leaves the caller's stream open; an IOException is printed
     * to standard error, not thrown.
     */
    public static void save(File arquivo, InputStream is) {
        try (OutputStream os = new FileOutputStream(arquivo)) {
            final byte[] bytes = new byte[TAMANHO_BUFFER];
            int read;
            while ((read = is.read(bytes)) != -1) {
                os.write(bytes, 0, read);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public static File createTemporary() throws IOException {
        return File.createTempFile("arch", "arch");
    }

    /**
     * Cuts at the first dot, unlike extensao, which uses the last one: "backup.tar.gz" gives
     * "backup".
     */
    public static String removeExtension(File file) {
        int dot = file.getName().indexOf('.');
        if (dot < 0) {
            return file.getName();
        }
        return file.getName().substring(0, dot);
    }

    public static void saveUtf8(File file, List<String> dados) throws IOException {
        try (OutputStream os = new FileOutputStream(file);
             Writer out = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8))) {
            for (String linha : dados) {
                out.write(linha + "\n");
            }
        }
    }

    /**
     * OutputStreamWriter replaces characters outside US-ASCII, such as "ç", with '?' instead of
     * failing.
     */
    public static void saveUsAscIi(File file, List<String> dados) throws IOException {
        try (OutputStream os = new FileOutputStream(file);
             Writer out = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.US_ASCII))) {
            for (String linha : dados) {
                out.write(linha + "\n");
            }
        }
    }

    public static File getFile(byte[] bytes) throws IOException {
        File arquivoTemp = File.createTempFile("arch", "getFile");
        save(arquivoTemp, bytes);
        return arquivoTemp;
    }

    /**
     * flush followed by FileDescriptor.sync forces the bytes onto the storage device before the
     * stream closes, so the data is on disk once the method returns.
     */
    public static void save(File arquivo, byte[] bytes) throws IOException {
        try (FileOutputStream fos = new FileOutputStream(arquivo)) {
            fos.write(bytes);
            FileDescriptor fd = fos.getFD();
            fos.flush();
            fd.sync();
        }
    }
}
