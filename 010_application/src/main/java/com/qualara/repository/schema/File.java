/*
 * Adds to the access-controlled resource the file's MIME type, author, keyword and topic lists,
 * content and content size; each field is a plain reference that stays null until its setter
 * stores the given object. RepositoryUtils builds new definition files by setting only title, MIME
 * type and binary content.
 */
package com.qualara.repository.schema;

/**
 * A file of the repository, at one of its versions: its type, author, keywords, topics and, when
 * asked for, its content.
 */
public class File extends ControlledResource
{
    private MimeType mimeType;
    private Author author;
    private AssociatedKeywordList associatedKeywordList;
    private AssociatedTopicList associatedTopicList;
    /**
     * RepositoryUtils.createDefinitionFile sets this to the UTF-8 bytes of the definition XML; a
     * file read without its content can leave it null.
     */
    private BinaryContent binaryContent;
    /**
     * The size is held as an int, so it can express at most Integer.MAX_VALUE bytes.
     */
    private ContentSize contentSize;

    public MimeType getMimeType()
    {
        return mimeType;
    }

    public void setMimeType(MimeType mimeType)
    {
        this.mimeType = mimeType;
    }

    public Author getAuthor()
    {
        return author;
    }

    public void setAuthor(Author author)
    {
        this.author = author;
    }

    public AssociatedKeywordList getAssociatedKeywordList()
    {
        return associatedKeywordList;
    }

    public void setAssociatedKeywordList(AssociatedKeywordList associatedKeywordList)
    {
        this.associatedKeywordList = associatedKeywordList;
    }

    public AssociatedTopicList getAssociatedTopicList()
    {
        return associatedTopicList;
    }

    public void setAssociatedTopicList(AssociatedTopicList associatedTopicList)
    {
        this.associatedTopicList = associatedTopicList;
    }

    public BinaryContent getBinaryContent()
    {
        return binaryContent;
    }

    public void setBinaryContent(BinaryContent binaryContent)
    {
        this.binaryContent = binaryContent;
    }

    public ContentSize getContentSize()
    {
        return contentSize;
    }

    public void setContentSize(ContentSize contentSize)
    {
        this.contentSize = contentSize;
    }
}
