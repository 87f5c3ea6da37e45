/*
 * Wraps one DOM node with its SMSoap owner, and every child it hands out is wrapped through the
 * owner's NewNode. Children are counted in DOM order, text and whitespace nodes included.
 */
package com.dalnorel.android.components;

import org.w3c.dom.Node;

public class SMNode
{
    private SMSoap owner = null;
    private Node node = null;

    public SMNode(SMSoap aOwner, Node aNode)
    {
        owner = aOwner;
        node = aNode;
    }

    public String getNodeName()
    {
        return node.getNodeName();
    }

    public String getNodeText()
    {
        String result = "";

        if (node.getFirstChild() != null)
        {
            // For <a>hi</a> this is "hi"; an element first child gives null.
            result = node.getFirstChild().getNodeValue();
        }
        else
        {
            result = node.getNodeValue();
        }

        return result;
    }

    public Integer getLength()
    {
        return node.getChildNodes().getLength();
    }

    public SMNode getItem(Integer index)
    {
        Node n = null;

        // A negative index or one equal to the count returns null; a null index fails on unboxing.
        if (index >= 0 & index < getLength())
        {
            n = node.getChildNodes().item(index);
            return owner.NewNode(n);
        }

        return null;
    }

    public SMNode getItemByName(String name)
    {
        Node n = null;
        SMNode aNode = null;

        for (int f = 0; f < getLength(); f++)
        {
            n = node.getChildNodes().item(f);
            // Names compare exactly and case-sensitively; the first match wins.
            if (n.getNodeName().equals(name))
            {
                aNode = owner.NewNode(n);
                break;
            }
        }

        return aNode;
    }

    public Node getNode()
    {
        return node;
    }
}
