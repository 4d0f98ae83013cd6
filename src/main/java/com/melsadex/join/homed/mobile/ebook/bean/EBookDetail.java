/*
 * Holds one e-book's details as a serializable bean, with a getter and a setter for each field and
 * a nested ContentModelBean for the book's file. isPdf is the only method that derives a value: it
 * reads the nested bean's file path and reports whether that path ends in ".pdf".
 */
package com.melsadex.join.homed.mobile.ebook.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of this object also needs every non-null field value to be serializable,
 * which is why the nested bean implements Serializable as well.
 */
public class EBookDetail implements Serializable {

    private String title;
    private String shortName;
    private String addTime;
    private String author;
    private String originalAuthor;
    private String editor;
    private int isPrize;
    /**
     * Several fields are typed Object, so their setters accept any value. A caller must check the
     * runtime type before casting what the getter returns, and serialization fails if the stored
     * value is not Serializable.
     */
    private Object global_guid;
    private String pubOrg;
    private int pageCount;
    private Object uid;
    private int formatType;
    private Object editionType;
    private Object modifyTime;
    private Object auditStatus;
    private int browseCount;
    private Object downloadCount;
    private String coverImageUrl;
    private String coverThumbNailUrl;
    private Object langName;
    private String cpName;
    private Object bookmark;
    private String categoryNames;
    private Object seriesName;
    private int width;
    private int height;
    private String years;
    private String desc;
    /**
     * May be null; isPdf treats a missing model as not a PDF.
     */
    private ContentModelBean contentModel;
    private int id;
    private Object content;
    /**
     * Wildcard lists hand their elements back as Object, and nothing but null can be added through
     * these references.
     */
    private List<?> imageModels;
    private List<?> audioModels;

    /**
     * Every accessor stores or returns the reference as it is, with no checks, so a null stays
     * null. Unset int fields read as 0.
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getOriginalAuthor() {
        return originalAuthor;
    }

    public void setOriginalAuthor(String originalAuthor) {
        this.originalAuthor = originalAuthor;
    }

    public String getEditor() {
        return editor;
    }

    public void setEditor(String editor) {
        this.editor = editor;
    }

    /**
     * Kept as an int rather than a boolean; nothing in this class gives meaning to any particular
     * value.
     */
    public int getIsPrize() {
        return isPrize;
    }

    public void setIsPrize(int isPrize) {
        this.isPrize = isPrize;
    }

    public Object getGlobal_guid() {
        return global_guid;
    }

    public void setGlobal_guid(Object global_guid) {
        this.global_guid = global_guid;
    }

    public String getPubOrg() {
        return pubOrg;
    }

    public void setPubOrg(String pubOrg) {
        this.pubOrg = pubOrg;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public Object getUid() {
        return uid;
    }

    public void setUid(Object uid) {
        this.uid = uid;
    }

    public int getFormatType() {
        return formatType;
    }

    public void setFormatType(int formatType) {
        this.formatType = formatType;
    }

    public Object getEditionType() {
        return editionType;
    }

    public void setEditionType(Object editionType) {
        this.editionType = editionType;
    }

    public Object getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Object modifyTime) {
        this.modifyTime = modifyTime;
    }

    public Object getAuditStatus() {
        return auditStatus;
    }

    public void setAuditStatus(Object auditStatus) {
        this.auditStatus = auditStatus;
    }

    public int getBrowseCount() {
        return browseCount;
    }

    public void setBrowseCount(int browseCount) {
        this.browseCount = browseCount;
    }

    public Object getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(Object downloadCount) {
        this.downloadCount = downloadCount;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }

    public String getCoverThumbNailUrl() {
        return coverThumbNailUrl;
    }

    public void setCoverThumbNailUrl(String coverThumbNailUrl) {
        this.coverThumbNailUrl = coverThumbNailUrl;
    }

    public Object getLangName() {
        return langName;
    }

    public void setLangName(Object langName) {
        this.langName = langName;
    }

    public String getCpName() {
        return cpName;
    }

    public void setCpName(String cpName) {
        this.cpName = cpName;
    }

    public Object getBookmark() {
        return bookmark;
    }

    public void setBookmark(Object bookmark) {
        this.bookmark = bookmark;
    }

    public String getCategoryNames() {
        return categoryNames;
    }

    public void setCategoryNames(String categoryNames) {
        this.categoryNames = categoryNames;
    }

    public Object getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(Object seriesName) {
        this.seriesName = seriesName;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getYears() {
        return years;
    }

    public void setYears(String years) {
        this.years = years;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public ContentModelBean getContentModel() {
        return contentModel;
    }

    public void setContentModel(ContentModelBean contentModel) {
        this.contentModel = contentModel;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }

    public List<?> getImageModels() {
        return imageModels;
    }

    public void setImageModels(List<?> imageModels) {
        this.imageModels = imageModels;
    }

    public List<?> getAudioModels() {
        return audioModels;
    }

    public void setAudioModels(List<?> audioModels) {
        this.audioModels = audioModels;
    }

    /**
     * Returns false when the model is missing or its path is null or empty, and otherwise tests
     * the suffix. For example, "books/a.pdf" gives true, "" gives false, and "books/a.PDF" gives
     * false because endsWith compares case by case.
     */
    public boolean isPdf() {
        if (contentModel == null || TextUtils.isEmpty(contentModel.getFilePath())) {
            return false;
        }
        return contentModel.getFilePath().endsWith(".pdf");
    }

    /**
     * Static, so an instance exists without an enclosing EBookDetail, and serializing it does not
     * pull in an outer object.
     */
    public static class ContentModelBean implements Serializable {

        private int id;
        private String fileName;
        /**
         * The value isPdf inspects; only its ending matters there, and null or empty counts as not
         * a PDF.
         */
        private String filePath;
        private String uniqueName;

        public String getUniqueName() {
            return uniqueName;
        }

        /**
         * Stored as given, like every other setter in this bean, so two models can hold the same
         * unique name unless callers prevent it.
         */
        public void setUniqueName(String uniqueName) {
            this.uniqueName = uniqueName;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getFileName() {
            return fileName;
        }

        /**
         * fileName is kept apart from filePath, and isPdf reads only the path, so a ".pdf" file
         * name with a non-PDF path still counts as not a PDF.
         */
        public void setFileName(String fileName) {
            this.fileName = fileName;
        }
    }
}
