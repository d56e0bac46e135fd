/*
 * Serializable record of a saved image path and a selection flag, with equality by path.
 */
package com.ralrino.p2pcms.model;

import java.io.Serializable;

public class ImageVO implements Serializable {
    private static final long serialVersionUID = -2678818112118392763L;
    public String filePath;
    //保存至本地的全路径

    public boolean isSelect;
    //标志此照片是否被选中

    public ImageVO() {
        super();
    }

    public ImageVO(String filePath, boolean isSelect) {
        this.filePath = filePath;
        this.isSelect = isSelect;
    }

    public ImageVO(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public boolean equals(Object o) {
        // A null argument gives false; any other is cast to ImageVO and is equal when the filePath
        // strings match.
        if (o != null) {
            ImageVO vo = (ImageVO) o;
            String path = vo.filePath;
            if (filePath.equals(path)) {
                return true;
            }
        }
        return false;
    }


}
