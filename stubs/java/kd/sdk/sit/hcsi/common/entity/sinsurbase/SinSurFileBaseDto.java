/* Replacement for outside code: the social-insurance extension SDK's file DTO (a file with its bases). */
package kd.sdk.sit.hcsi.common.entity.sinsurbase;

import java.io.Serializable;
import java.util.List;

/**
 * A file and its bases, as handed to an extension; the standard is accepted, nothing here reads it.
 */
public class SinSurFileBaseDto implements Serializable {

    private final Long sinSurFileId;
    private final List<SinSurFileBaseEntDto> sinSurFileBaseEntDtos;

    public SinSurFileBaseDto(Long sinSurFileId, Long sinSurStdId, List<SinSurFileBaseEntDto> sinSurFileBaseEntDtos) {
        this.sinSurFileId = sinSurFileId;
        this.sinSurFileBaseEntDtos = sinSurFileBaseEntDtos;
    }

    public Long getSinSurFileId() {
        return sinSurFileId;
    }

    public List<SinSurFileBaseEntDto> getSinSurFileBaseEntDtos() {
        return sinSurFileBaseEntDtos;
    }
}
