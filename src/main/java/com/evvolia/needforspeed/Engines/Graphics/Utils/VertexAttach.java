/*
 * Groups six integer attribute slots (position, texture coordinate, normal, tangent, bitangent,
 * color), filled together by the constructor and left public so they can be changed afterwards.
 */
package com.evvolia.needforspeed.Engines.Graphics.Utils;

public class VertexAttach {
    public int positionAttribute;
    public int texCoordAttribute;
    public int normalsAttribute;
    public int tangentAttribute;
    public int biTangentAttribute;
    public int colorsAttribute;

    public VertexAttach(int positionAttribute, int texCoordAttribute, int normalsAttribute, int tangentAttribute, int biTangentAttribute, int colorsAttribute){
        this.positionAttribute = positionAttribute;
        this.texCoordAttribute = texCoordAttribute;
        this.normalsAttribute = normalsAttribute;
        this.tangentAttribute = tangentAttribute;
        this.biTangentAttribute = biTangentAttribute;
        this.colorsAttribute = colorsAttribute;
    }
}
