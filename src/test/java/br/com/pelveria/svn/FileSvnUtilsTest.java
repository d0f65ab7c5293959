/*
 * Checks that correctFolderFormat trims spaces, turns either slash into the system separator and
 * always ends the path with one.
 */
package br.com.pelveria.svn;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;

class FileSvnUtilsTest {

    @Test
    void correctFolderFormatUsaOSeparadorDoSistemaETerminaComEle() {
        String esperado = File.separator + "tmp" + File.separator + "x" + File.separator;
        assertEquals(esperado, FileSvnUtils.correctFolderFormat(" /tmp/x "));
        assertEquals(esperado, FileSvnUtils.correctFolderFormat("\\tmp\\x\\"));
    }
}
