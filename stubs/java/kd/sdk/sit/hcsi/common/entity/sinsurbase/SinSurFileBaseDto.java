/* Replacement for outside code: the social-insurance extension SDK's file DTO (a file with its bases). */
package kd.sdk.sit.hcsi.common.entity.sinsurbase;

import java.io.Serializable;
import java.util.List;

/**
 * A file, its standard and its bases, as handed to an extension.
 */
public class SinSurFileBaseDto implements Serializable {

    private final Long sinSurFileId;
    private final Long sinSurStdId;
    private final List<SinSurFileBaseEntDto> sinSurFileBaseEntDtos;

    public SinSurFileBaseDto(Long sinSurFileId, Long sinSurStdId, List<SinSurFileBaseEntDto> sinSurFileBaseEntDtos) {
        this.sinSurFileId = sinSurFileId;
        this.sinSurStdId = sinSurStdId;
        this.sinSurFileBaseEntDtos = sinSurFileBaseEntDtos;
    }

    public Long getSinSurFileId() {
        return sinSurFileId;
    }

    public Long getSinSurStdId() {
        return sinSurStdId;
    }

    public List<SinSurFileBaseEntDto> getSinSurFileBaseEntDtos() {
        return sinSurFileBaseEntDtos;
    }
}
