/*
 * Checks which paths ignoraCommitArquivoOuPasta keeps out of a commit: build output, node_modules,
 * IDE module files and lock files.
 */
package br.com.pelveria.svn;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SvnUtilsTest {

    @Test
    void ignoraPastasDeBuildEArquivosDeIdeELock() {
        assertTrue(SvnUtils.ignoraCommitArquivoOuPasta("/wc/projeto/target/Classe.class"));
        assertTrue(SvnUtils.ignoraCommitArquivoOuPasta("/wc/projeto/node_modules"));
        assertTrue(SvnUtils.ignoraCommitArquivoOuPasta("/wc/projeto/projeto.iml"));
        assertTrue(SvnUtils.ignoraCommitArquivoOuPasta("/wc/projeto/web/yarn.lock"));
        // A folder named target deep under src/main/resources is not build output, and a source
        // file named Binario is still committed.
        assertFalse(SvnUtils.ignoraCommitArquivoOuPasta("/wc/projeto/src/main/resources/target/modelo.xml"));
        assertFalse(SvnUtils.ignoraCommitArquivoOuPasta("/wc/projeto/src/main/java/Binario.java"));
    }
}
