package br.com.pelveria.svn;

/**
 * Classe que representa o status de um arquivo ou pasta da working copy
 */
public class StatusArquivoForm {

    private final String status;

    private final String arquivo;

    /**
     * Construtor para criar o status de um arquivo
     *
     * @param status  status do arquivo no SVN (ex.: MODIFIED, UNVERSIONED)
     * @param arquivo caminho do arquivo
     */
    public StatusArquivoForm(String status, String arquivo) {
        this.status = status;
        this.arquivo = arquivo;
    }

    /**
     * @return the status
     */
    public String getStatus() {
        return status;
    }

    /**
     * @return the arquivo
     */
    public String getArquivo() {
        return arquivo;
    }
}
