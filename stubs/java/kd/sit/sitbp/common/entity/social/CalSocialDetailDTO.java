/* Replacement for outside code: the salary-and-insurance base library's calculated social-insurance detail DTO. */
package kd.sit.sitbp.common.entity.social;

import java.io.Serializable;

/**
 * One file's detail in a calculation; the id is the stored detail row's, null while none is stored.
 */
public class CalSocialDetailDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private final Long sinSurFileId;

    public CalSocialDetailDTO(Long sinSurFileId) {
        this.sinSurFileId = sinSurFileId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
